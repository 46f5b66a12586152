/*
 * Lays out a SelectField's CheckboxField choices as radio-style buttons in a two-column grid and
 * toggles the selection on clicks. computeMargins hides and recycles every existing button, then
 * reuses or creates one per choice and stores the choice in the button's tag. onLoaded and model
 * change events mark each button selected by that tag.
 */
package com.alsator.template.view.templates

import android.content.Context
import android.view.View
import forms.FormItem
import forms.CheckboxField
import forms.SelectField
import com.alsator.template.view.controls.CustomButton
import com.alsator.template.view.controls.ViewFrame
import theme.Theme
import java.beans.PropertyChangeEvent
import java.beans.PropertyChangeListener

internal class MultiChoiceTemplate(context: Context) : OptionalLabelTemplate(context), PropertyChangeListener {

    private val options = ArrayList<CustomButton>()
    /**
     * Hidden buttons kept for reuse by the next computeMargins.
     */
    private val recycledButtons = ArrayList<CustomButton>()

    @Suppress("UNCHECKED_CAST")
    override fun onLoaded() {
        super.onLoaded()
        val viewData = container as? SelectField ?: return

        options.forEach { button ->
            val option = button.tag as CheckboxField
            button.isSelected = viewData.optionsSelected.contains(option)
        }
    }

    override fun getContentViews(): MutableList<View> {
        val views = super.getContentViews()
        views.addAll(options)
        return views
    }

    @Suppress("DuplicatedCode")
    override fun computeMargins(oldData: FormItem?) {
        super.computeMargins(oldData)

        options.forEach {
            it.visibility = View.GONE
            recycledButtons.add(it)
        }
        options.clear()

        oldData?.removeChangeListener(this)

        // If the new data is not a SelectField, the template is left with no visible buttons.
        val viewData = container as? SelectField ?: return
        viewData.addChangeListener(this)

        // Options are laid out in two columns below the title label
        val width = (bounds.width - padding * 2) / 2 - Theme.spacing
        var left = padding
        var top = ViewFrame.frameOrEmpty(_labelTitle).bottom + halfSpacing

        viewData.children.forEach {
            // A choice that is not a CheckboxField takes no button and no grid slot.
            val option = it as? CheckboxField ?: return@forEach

            var button = if (recycledButtons.isNotEmpty()) recycledButtons.removeLast() else null
            if (button == null) {
                val params = CustomButton.Parameters()
                    .withParent(this)
                    .withType(CustomButton.ButtonStyle.Radio)
                button = CustomButton(context, params)
                button.setOnClickListener(this)
            } else {
                button.visibility = View.VISIBLE
            }

            options.add(button)
            val height = button.frame.height
            button.setFrame(ViewFrame(left, top, width, height))
            button.title = option.title
            button.tag = option

            left = button.frame.right + Theme.spacing
            // After every second button, the next row starts at padding directly under that
            // button's bottom, with no extra gap. The first button sits at left 16 and the second
            // at 16 + 176 + 8 = 200.
            if (options.size % 2 == 0) {
                left = padding
                top = button.frame.bottom
            }
        }
    }

    override fun isLabelVisible(): Boolean = true

    override fun onButtonClick(button: View) {
        super.onButtonClick(button)

        @Suppress("UNCHECKED_CAST")
        if (options.contains(button)) {
            val viewData = container as? SelectField ?: return
            val array = ArrayList<Any?>()
            array.addAll(viewData.optionsSelected)

            val option = button.tag as CheckboxField
            // Clicking a selected option always removes it, even in single mode, so [A] becomes
            // []. Otherwise, non-Multi modes replace the selection, so [A] plus B gives [B], and
            // Multi mode adds, giving [A, B].
            if (array.contains(option)) {
                array.remove(option)
            } else {

                if (viewData.inputMode != SelectField.SelectMode.Multi) {
                    array.clear()
                }

                array.add(option)
            }

            // A new list is assigned rather than the existing one changed in place.
            viewData.optionsSelected = array
        }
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
