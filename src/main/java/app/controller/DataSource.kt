/*
 * Declares the calls a controller makes through its dataSource to reach every controller at once:
 * command attachment, container change notices that carry a flag, and two queries. shouldHandle
 * answers yes or no, while onPopRequested may return null when no controller decides.
 */
package app.controller

import forms.FormItem

/**
 * What the controllers ask of the whole app: AppController passes each call on to every
 * controller.
 */
interface DataSource {
    fun attachCommands(item: FormItem): FormItem
    fun releaseCommands(item: FormItem)
    fun onContainerAdded(item: FormItem, flag: Boolean)
    fun onValueChanged(item: FormItem, flag: Boolean)
    fun onCaptionChanged(item: FormItem, flag: Boolean)
    fun onChoicesChanged(item: FormItem, flag: Boolean)
    fun onSortOrderChanged(item: FormItem, flag: Boolean)
    fun onContainerRemoved(item: FormItem, flag: Boolean)
    fun shouldHandle(item: FormItem, arg: Any?, check: Boolean): Boolean
    fun onPopRequested(check: Boolean): Boolean?
}
