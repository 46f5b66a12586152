/*
 * Turns the project XML into FormItem nodes through createNode and keeps the last Form node as a
 * template. reload rebuilds that template and the list of missing files, and it runs on start and
 * on changes to the auth flag or the store timestamp. reload writes that timestamp itself with its
 * listener detached. Each extended field gets a defaultValue binder when added. Running that
 * binder through handleCommand clones the template, configures every field in the copy and hands
 * the copy's top-level items to the field.
 */
package app.controller

import app.database.DatabaseHelper
import app.database.StoreRegistry
import app.project.ContainerNode
import app.project.DropZoneProperty
import app.project.NodeFactory
import app.project.ProjectXmlParser
import binding.DataBinder
import forms.CheckboxField
import forms.EmptyItem
import forms.ExtendedField
import forms.FormItem
import forms.MetadataField
import forms.OptionsPlaceholder
import forms.ObservableModel
import forms.SelectField
import forms.TextField
import support.AppDirectories
import support.ProfileField
import support.StringUtils
import android.content.Context
import java.beans.PropertyChangeEvent
import java.beans.PropertyChangeListener
import java.io.File

/**
 * Builds the form tree from the project file and expands each extended field into a copy of the
 * form. Reloads on sign-in changes of the auth state and on timestamp changes of the project
 * store.
 */
class FormController(model: StoreRegistry, database: DatabaseHelper, context: Context, dataSource: DataSource) :
        BaseController(model, database, context, dataSource), NodeFactory, PropertyChangeListener {
    /**
     * Template form; null until a load finds a Form node, and reset at the start of every reload.
     */
    private var form: EmptyItem? = null

    // Rebuilds the form from the project file and collects the referenced files that are missing
    private fun reload() {
        form = null
        model.projectStore.files.clear()
        // When signed out or when there is no project file, form stays null and the file list
        // stays empty.
        if (!model.authState.isAuthenticated) return

        if (!model.projectStore.filePathData.exists()) return

        val parser = ProjectXmlParser(this)
        val root = parser.parseProjectDirectory(model.projectStore.directoryContent)
        if (root is FormItem) {
            val missing = LinkedHashMap<String, DropZoneProperty>()
            for (next in ProjectXmlParser.collectMatchingNodes(root, FormItem::class.java)) {
                if (next == null) {
                    next!!.parent.children.remove(next)
                    next!!.parent = null
                } else {
                    // Each drop zone value is resolved against the files directory and replaced by
                    // the full path, whether or not the file exists; missing files are keyed by
                    // base name, so a repeated name keeps the last property.
                    if (next.properties != null) for (child in next.properties) {
                        val property = child as? DropZoneProperty
                        if (property != null) {
                            val check = File(AppDirectories.filesDir, property.value)
                            if (!check.exists()) missing[property.baseName] = property
                            property.setValue(check.path)
                        }
                    }
                    // With several Form nodes, the last one in collection order becomes the
                    // template.
                    if (next is EmptyItem) form = next
                }
            }
            // Missing files are listed smallest first through OrderComparator.
            model.projectStore.files.addAll(missing.values.sortedWith(OrderComparator()))
            // The listener is off while the timestamp is set, so this controller does not receive its
            // own update.
            model.projectStore.removeChangeListener(this)
            model.projectStore.timestamp = root.version
            model.projectStore.addChangeListener(this)
        } else {
            // Off here too: the cleared timestamp would reload again without end.
            model.projectStore.removeChangeListener(this)
            // A parse that yields no FormItem clears the timestamp.
            model.projectStore.timestamp = null
            model.projectStore.addChangeListener(this)
        }


    }

    override fun onStart() {
        super.onStart()
        reload()
        model.authState.addListener(this)
        model.projectStore.addChangeListener(this)
    }

    override fun propertyChange(event: PropertyChangeEvent?) {
        // Only timestamp changes on the project store reload; other properties and sources are
        // ignored.
        if (event?.source === model.projectStore && event.propertyName == "timestamp") reload()
    }

    override fun onPropertyChanged(observable: ObservableModel, propertyName: String, oldValue: Any?, newValue: Any?) {
        super.onPropertyChanged(observable, propertyName, oldValue, newValue)
        if (observable === model.authState && propertyName == "isAuthenticated")  reload()

    }

    /**
     * Unknown or null tag names fall back to a plain FormItem.
     */
    override fun createNode(tagName: String?): ContainerNode {
        when (tagName) {
            "Form" -> return EmptyItem()
            "Checkboxes" -> return SelectField()
            "Input" -> return TextField()
            "Option" -> return CheckboxField()
            "Dropdown" -> return OptionsPlaceholder()
        }
        return FormItem()
    }

    override fun onContainerAdded(container: FormItem, inBatch: Boolean) {
        super.onContainerAdded(container, inBatch)
        if (container is ExtendedField) container.defaultValue = DataBinder(this, container)
    }

    override fun handleCommand(command: DataBinder, arg: Any?, inBatch: Boolean): Boolean {
        if (command.context is ExtendedField) {
            val field = command.context as ExtendedField
            // Refused when no template with children is loaded, or when the field names a form
            // other than the template's id; a field with no name accepts any template.
            if (command === field.defaultValue) {
                if (form?.children == null) return false
                if (field.name != null && form!!.id != field.name) return false
                if (!inBatch) {
                    // Copies the form into the container and prepares each of its fields
                    val instance = form!!.clone() as EmptyItem
                    for (next in ProjectXmlParser.collectMatchingNodes(instance, FormItem::class.java)) {
                        if (next is MetadataField) {
                            // Only the exact string 1 marks a field required, and the metadata
                            // stays unset when firstNonBlank gives null.
                            next.required = next.mandatoryFlag == "1"
                            val metadataId = StringUtils.INSTANCE.firstNonBlank(next.metadataId)?.toInt()
                            val profileFields: ProfileField.Companion = ProfileField.Companion
                            if (metadataId != null) next.metadata = profileFields.fromValue(metadataId)
                        }
                        // Input mode is Multi only for the exact value Multi and Single otherwise;
                        // a checkbox starts selected only for 1.
                        if (next is SelectField) next.setInputMode(if (next.inputType == "Multi") SelectField.SelectMode.Multi else SelectField.SelectMode.Single) else if (next is CheckboxField) next.setSelected(next.isSelected == "1") else if (next is TextField) {
                            next.setInputMode(if (next.inputType == "Multi") TextField.InputMode.Multi else TextField.InputMode.Single)
                            // Standard is set first, so any keyboard value other than the three
                            // listed, null included, keeps the standard keyboard.
                            next.setKeyboard(TextField.KeyboardType.Standard)
                            when (next.keyboardType) {
                                "Numbers" -> next.setKeyboard(TextField.KeyboardType.Numbers)
                                "Phone" -> next.setKeyboard(TextField.KeyboardType.Phone)
                                "Mail" -> next.setKeyboard(TextField.KeyboardType.Mail)
                            }
                        }
                        // Every node in the copy gets its commands before the copy is handed over.
                        dataSource.attachCommands(next!!)
                    }
                    // The field takes the copy's id as its name, so later runs accept only a
                    // template with that id; only direct FormItem children become its containers.
                    field.setName(instance.id)
                    val children = ArrayList<FormItem>()
                    for (child in instance.children) {
                        if (child is FormItem) children.add(child)
                    }
                    field.setContainers(children)
                }
            }
        }
        return super.handleCommand(command, arg, inBatch)
    }

    override fun onContainerRemoved(container: FormItem, inBatch: Boolean) {
        super.onContainerRemoved(container, inBatch)

        if (container is ExtendedField) {
            // Releases the binder made in onContainerAdded.
            container.defaultValue?.release()
        }
    }

    /**
     * Listeners are removed before super, reversing onStart.
     */
    override fun onStop() {
        model.authState.removeListener(this)
        model.projectStore.removeChangeListener(this)
        super.onStop()
    }

    /**
     * Orders drop zone properties by size, smallest first.
     */
    private class OrderComparator : Comparator<DropZoneProperty> {
        override fun compare(first: DropZoneProperty, second: DropZoneProperty): Int {
            return  compareValues(first.size,second.size)
        }
    }
}
