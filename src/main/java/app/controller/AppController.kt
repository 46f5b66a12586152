/*
 * Builds the app's fixed set of controllers once and passes every lifecycle call and every data
 * source call on to them in list order. Each controller receives this object as its dataSource, so
 * a notice that one controller raises reaches all controllers, itself included. All controllers
 * share the model, the database and the context passed in here.
 */
package app.controller

import android.content.Context
import app.database.DatabaseHelper
import app.database.StoreRegistry
import com.alsator.template.handlers.InterfaceHandler
import forms.FormItem
import support.AppDirectories

/**
 * Makes every controller and is their data source: each lifecycle call and each data source call
 * is passed on to all of them, in the order they were made.
 */
class AppController(model: StoreRegistry, database: DatabaseHelper, context: Context) : DataSource {
    private val controllers: List<BaseController>

    init {
        // Runs first, so AppDirectories is set up before any controller constructor runs.
        AppDirectories.INSTANCE.init(context)
        // This list order is the order of every call passed on below and the priority in
        // onPopRequested. Stop and destroy run in this same order, not reversed.
        controllers = listOf(
            CommandHandler(model, database, context, this),
            SessionController(model, database, context, this),
            FormController(model, database, context, this),
            LeadsPresenter(model, database, context, this),
            LeadsSyncController(model, database, context, this),
            QrScanHandler(model, database, context, this),
            InterfaceHandler(model, database, context, this)
        )
    }

    fun start() = controllers.forEach { it.onStart() }
    fun stop() = controllers.forEach { it.onStop() }
    fun pause() = controllers.forEach { it.onPause() }
    fun resume() = controllers.forEach { it.onResume() }
    fun destroy() = controllers.forEach { it.onDestroy() }

    /**
     * Each controller may return an item, but those results are dropped: the caller always gets
     * back the same item it passed in.
     */
    override fun attachCommands(item: FormItem): FormItem {
        controllers.forEach { it.attachCommands(item) }
        return item
    }

    override fun releaseCommands(item: FormItem) = controllers.forEach { it.releaseCommands(item) }
    override fun onContainerAdded(item: FormItem, flag: Boolean) = controllers.forEach { it.onContainerAdded(item, flag) }
    override fun onValueChanged(item: FormItem, flag: Boolean) = controllers.forEach { it.onValueChanged(item, flag) }
    override fun onCaptionChanged(item: FormItem, flag: Boolean) = controllers.forEach { it.onCaptionChanged(item, flag) }
    override fun onChoicesChanged(item: FormItem, flag: Boolean) = controllers.forEach { it.onChoicesChanged(item, flag) }
    override fun onSortOrderChanged(item: FormItem, flag: Boolean) = controllers.forEach { it.onSortOrderChanged(item, flag) }
    override fun onContainerRemoved(item: FormItem, flag: Boolean) = controllers.forEach { it.onContainerRemoved(item, flag) }

    /** Every controller is asked, so each can act on the item; true if any of them handles it. */
    override fun shouldHandle(item: FormItem, arg: Any?, check: Boolean): Boolean =
        controllers.map { it.shouldHandle(item, arg, check) }.any { it }

    /** The first controller that answers decides. */
    override fun onPopRequested(check: Boolean): Boolean? =
        controllers.firstNotNullOfOrNull { it.onPopRequested(check) }
}
