/*
 * Gives every controller one constructor shape and a do-nothing default for each lifecycle hook,
 * data source call and property notice, so a subclass overrides only what it uses. Binder changes
 * arrive through onChange and go straight to handleCommand.
 */
package app.controller

import android.content.Context
import app.database.DatabaseHelper
import app.database.StoreRegistry
import binding.DataBinder
import forms.FormItem
import forms.ObservableModel
import java.util.UUID

/**
 * Base of every controller: holds the model, the database, the context and the data source, and
 * answers the binders it made through handleCommand. Every hook does nothing by default.
 */
abstract class BaseController(
    val model: StoreRegistry,
    val database: DatabaseHelper,
    val context: Context,
    val dataSource: DataSource
) : DataBinder.DataSource, ObservableModel.PropertyListener {

    open fun onStart() {}
    open fun onStop() {}
    open fun onPause() {}
    open fun onResume() {}
    open fun onDestroy() {}

    open fun attachCommands(item: FormItem): FormItem = item
    open fun releaseCommands(item: FormItem) {}

    open fun onContainerAdded(item: FormItem, flag: Boolean) {}
    open fun onValueChanged(item: FormItem, flag: Boolean) {}
    open fun onCaptionChanged(item: FormItem, flag: Boolean) {}
    open fun onChoicesChanged(item: FormItem, flag: Boolean) {}
    open fun onSortOrderChanged(item: FormItem, flag: Boolean) {}
    open fun onContainerRemoved(item: FormItem, flag: Boolean) {}

    /**
     * Gives true for a binder change that no subclass handles, because onChange returns this
     * answer.
     */
    open fun handleCommand(binder: DataBinder, arg: Any?, check: Boolean): Boolean = true
    /**
     * These defaults keep a controller that does not override them out of decisions. Its
     * shouldHandle adds no true to AppController's any, and its null pop answer lets the next
     * controller decide.
     */
    open fun shouldHandle(item: FormItem, arg: Any?, check: Boolean): Boolean = false
    open fun onPopRequested(check: Boolean): Boolean? = null

    override fun onPropertyChanged(observable: ObservableModel, propertyName: String, oldValue: Any?, newValue: Any?) {}

    override fun onChange(binder: DataBinder, arg: Any?, check: Boolean): Boolean = handleCommand(binder, arg, check)

    /** A new unique identifier, for a device, a lead or a sync entry. */
    protected fun createIdentifier(): String = UUID.randomUUID().toString()
}
