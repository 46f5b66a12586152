/*
 * Wires DataBinder commands onto each FormItem and turns their runs into data source calls and
 * screen stack moves. handleCommand finds the item through command.context and tells commands
 * apart by identity with the item's own slots. Open and close commands share openCounts, so
 * removal is reported only after as many closes as opens. The label and hint commands pop and push
 * model.screenStack.
 */
package app.controller

import app.database.DatabaseHelper
import app.database.StoreRegistry
import binding.DataBinder
import forms.FormItem
import android.content.Context
import java.util.LinkedHashMap

class CommandHandler(model: StoreRegistry, database: DatabaseHelper, context: Context, dataSource: DataSource) :
        BaseController(model, database, context, dataSource){
    // How often each container has been opened without being closed again
    private val openCounts = LinkedHashMap<FormItem, Int>()

    /**
     * Each binder holds this handler and the container, which is how handleCommand later reaches
     * the item.
     */
    override fun attachCommands(container: FormItem): FormItem {
        container.placeholder = DataBinder(this, container)
        container.value = DataBinder(this, container)
        container.caption = DataBinder(this, container)
        container.choices = DataBinder(this, container)
        container.sortOrder = DataBinder(this, container)
        container.error = DataBinder(this, container)
        container.hint = DataBinder(this, container)
        return super.attachCommands(container)
    }

    override fun releaseCommands(container: FormItem) {
        super.releaseCommands(container)

        container.placeholder?.release()
        container.value?.release()
        container.caption?.release()
        container.choices?.release()
        container.sortOrder?.release()
        container.error?.release()
        container.hint?.release()
    }

    override fun onContainerAdded(container: FormItem, inBatch: Boolean) {
        super.onContainerAdded(container, inBatch)

        // The label binder exists only for containers added outside a batch, matching its release
        // in onContainerRemoved.
        if (!inBatch) container.label = DataBinder(this, container)
    }

    /**
     * Checks run in a batch too, but counts, stack and data source change only outside one; arg
     * counts as true only when it is Boolean.TRUE, so null or any other value passes false.
     */
    override fun handleCommand(command: DataBinder, arg: Any?, inBatch: Boolean): Boolean {
        if (command.context is FormItem) {
            val item = command.context as FormItem
            if (command === item.placeholder) {
                if (!inBatch) {
                    // Example: two opens leave a count of 2, so only the second close calls
                    // onContainerRemoved.
                    if (!openCounts.containsKey(item)) openCounts[item] = 0
                    openCounts[item] = openCounts[item]!! + 1
                    dataSource.onContainerAdded(item, java.lang.Boolean.TRUE == arg)
                }
            } else if (command === item.value) {
                if (!inBatch) dataSource.onValueChanged(item, java.lang.Boolean.TRUE == arg)
            } else if (command === item.caption) {
                if (!inBatch) dataSource.onCaptionChanged(item, java.lang.Boolean.TRUE == arg)
            } else if (command === item.choices) {
                if (!inBatch) dataSource.onChoicesChanged(item, java.lang.Boolean.TRUE == arg)
            } else if (command === item.sortOrder) {
                if (!inBatch) dataSource.onSortOrderChanged(item, java.lang.Boolean.TRUE == arg)
            } else if (command === item.error) {
                // A close for an item that was never opened is refused.
                if (!openCounts.containsKey(item)) return false
                if (!inBatch) {
                    if (openCounts[item]!! > 0) {
                        openCounts[item] = openCounts[item]!! - 1
                    }
                    if (openCounts[item] == 0) {
                        openCounts.remove(item)
                        dataSource.onContainerRemoved(item, java.lang.Boolean.TRUE == arg)
                    }
                }
            } else if (command === item.label) {
                val ret = dataSource.onPopRequested(inBatch)
                if (ret != null) return ret
                val index = model.screenStack.indexOf(item)
                // An item absent from the stack is treated as the top one, and position 0 is
                // refused, so a one-entry stack never pops.
                if ((if (index == -1) model.screenStack.size - 1 else index) < 1) return false
                if (!inBatch) model.screenStack.pop()
            } else if (command === item.hint) {
                // A FormItem passed as arg is pushed instead of the item; the push needs
                // shouldHandle to give true for the check call and false for the second call.
                val hint = (arg as? FormItem) ?: item
                if (!dataSource.shouldHandle(hint, arg, true)) return false
                if (!inBatch && !dataSource.shouldHandle(hint, arg, false)) {
                    if (hint.placeholder == null) dataSource.attachCommands(hint)
                    model.screenStack.push(hint)
                }
            }
        }
        return super.handleCommand(command, arg, inBatch)
    }

    override fun onContainerRemoved(container: FormItem, inBatch: Boolean) {
        super.onContainerRemoved(container, inBatch)
        if (!inBatch) container.label?.release()
    }
}
