package com.alsator.template.view.templates

import android.content.Context
import android.view.View
import com.alsator.template.valueObjects.Container
import com.alsator.template.valueObjects.ContainerFormOption
import com.alsator.template.valueObjects.SingleContainer
import com.alsator.template.view.controls.DropdownButton
import com.alsator.template.view.controls.ViewFrame
import java.beans.PropertyChangeEvent
import java.beans.PropertyChangeListener

internal class DropdownTemplate(context: Context) : OptionalLabelTemplate(context), DropdownButton.DropdownListener, PropertyChangeListener {

    private lateinit var _dropdown: DropdownButton

    override fun onLoaded() {
        super.onLoaded()
        val viewData = container as? SingleContainer ?: return

        // The container title shows until an option is selected; the first selected option's title
        // then replaces it.
        _dropdown.title = viewData.title

        val item = viewData.optionsSelected.firstOrNull() as ContainerFormOption?
        if (item != null) {
            _dropdown.title = item.title
            // The dropdown index is set only when the selected option is still among the choices.
            if (viewData.choices.contains(item)) {
                _dropdown.setOptionSelected(viewData.choices.indexOf(item))
            }
        }
    }

    override fun getContentViews(): MutableList<View> {
        // Only the dropdown is returned; the views from the base class are not included.
        return mutableListOf<View>(_dropdown)
    }

    @Suppress("DuplicatedCode")
    override fun computeMargins(oldData: Container?) {
        super.computeMargins(oldData)

        oldData?.removeChangeListener(this)
        val viewData = container as? SingleContainer ?: return
        viewData.addChangeListener(this)

        val items = ArrayList<String>()
        viewData.choices.forEach {
            val item = it as? ContainerFormOption
            // A placeholder keeps one entry per choice, so a dropdown index maps straight back to
            // viewData.choices.
            items.add(item?.title ?: "???")
        }
        _dropdown.setOptions(items)

        // Spans the full width inside the padding at the top edge and keeps the dropdown's current
        // height.
        _dropdown.setFrame(ViewFrame(padding, 0, bounds.width - padding * 2, _dropdown.frame.height))
    }

    override fun onOptionSelected(button: DropdownButton?, index: Int) {
        if (button === _dropdown) {
            val viewData = container as? SingleContainer ?: return
            // Indices past the end of choices are ignored.
            if (viewData.choices.size > index) {
                val option = viewData.choices[index.toInt()] as ContainerFormOption
                // A single-element list replaces any earlier selection.
                viewData.optionsSelected = listOf(option)
            }
        }
    }

    override fun initViews() {
        super.initViews()
        // initViews runs from the base constructor, so the dropdown exists before any load or
        // layout call uses it.
        _dropdown = DropdownButton(context)
        addView(_dropdown)
        _dropdown.setDropdownListener(this)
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
