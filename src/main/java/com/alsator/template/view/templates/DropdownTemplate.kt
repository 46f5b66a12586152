/*
 * Shows an OptionsPlaceholder's choices as a single DropdownButton and writes the picked option
 * back as the placeholder's one-item selection. computeMargins moves the change listener from the
 * old model to the new one and rebuilds the option titles and width. onLoaded and model change
 * events refresh the button's title and selected index.
 */
package com.alsator.template.view.templates

import android.content.Context
import android.view.View
import forms.FormItem
import forms.CheckboxField
import forms.OptionsPlaceholder
import com.alsator.template.view.controls.DropdownButton
import com.alsator.template.view.controls.ViewFrame
import java.beans.PropertyChangeEvent
import java.beans.PropertyChangeListener

internal class DropdownTemplate(context: Context) : OptionalLabelTemplate(context), DropdownButton.DropdownListener, PropertyChangeListener {

    private lateinit var _dropdown: DropdownButton

    override fun onLoaded() {
        super.onLoaded()
        val viewData = container as? OptionsPlaceholder ?: return

        // The placeholder title stays only while nothing is selected; otherwise the first selected
        // option's title replaces it.
        _dropdown.title = viewData.title

        val item = viewData.optionsSelected.firstOrNull() as CheckboxField?
        if (item != null) {
            _dropdown.title = item.title
            if (viewData.children.contains(item)) {
                _dropdown.optionSelected = viewData.children.indexOf(item)
            }
        }
    }

    override fun getContentViews(): MutableList<View> {
        return mutableListOf<View>(_dropdown)
    }

    @Suppress("DuplicatedCode")
    override fun computeMargins(oldData: FormItem?) {
        super.computeMargins(oldData)

        oldData?.removeChangeListener(this)
        val viewData = container as? OptionsPlaceholder ?: return
        viewData.addChangeListener(this)

        val items = ArrayList<String>()
        viewData.children.forEach {
            val item = it as? CheckboxField
            // A child that is not a CheckboxField still takes a slot, shown as "???", so indexes
            // keep matching children.
            items.add(item?.title ?: "???")
        }
        _dropdown.options = items

        // Uses full width less padding on each side, at the current height. A 400-wide template
        // with padding 16 gives a 368-wide dropdown at (16, 0).
        _dropdown.setFrame(ViewFrame(padding, 0, bounds.width - padding * 2, _dropdown.frame.height))
    }

    override fun onOptionSelected(button: DropdownButton, index: Int) {
        if (button === _dropdown) {
            val viewData = container as? OptionsPlaceholder ?: return
            // Indexes past the last child are ignored; the pick replaces any earlier selection.
            if (viewData.children.size > index) {
                val option = viewData.children[index.toInt()] as CheckboxField
                viewData.optionsSelected = listOf(option)
            }
        }
    }

    override fun initViews() {
        super.initViews()
        // Runs during the ControlView constructor; the field is lateinit, so the assignment
        // survives subclass initialization.
        _dropdown = DropdownButton(context)
        addView(_dropdown)
        _dropdown.dropdownListener = this
    }

    override fun propertyChange(event: PropertyChangeEvent?) {
        super.propertyChange(event)
        if (event?.source === container) {
            if (event?.propertyName == "optionsSelected") {
                onLoaded()
            }
        }
    }
}
