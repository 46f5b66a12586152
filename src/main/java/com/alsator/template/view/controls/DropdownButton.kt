/*
 * Shows a dropdown as an outlined title button with an indicator image at its right edge; tapping
 * the title opens a SpinnerPicker over the control listing the options. The picker reports back
 * through PickerListener, and a confirmed choice is stored as an index in optionSelected and
 * passed on to dropdownListener.
 */
package com.alsator.template.view.controls

import theme.Theme
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import com.alsator.template.R

class DropdownButton(context: Context) : ControlView(context), PickerView.PickerListener {

    var title: String?
        get() = titleButton.title
        set(value) {
            titleButton.title = value
        }

    var options: List<String>? = null
    /**
     * Index into options of the last confirmed choice; it also preselects that option the next
     * time the picker opens.
     */
    var optionSelected: Int? = null

    private lateinit var titleButton: CustomButton
    private lateinit var indicatorView: ControlView

    private var picker: SpinnerPicker? = null

    var dropdownListener: DropdownListener? = null

    interface DropdownListener {
        fun onOptionSelected(dropdown: DropdownButton, index: Int)
    }

    override fun notifyEvent(reason: ViewEvent) {
        super.notifyEvent(reason)

        titleButton.frame = bounds
        ViewFrame.frameOrEmpty(indicatorView).apply {
            // The indicator sits Theme.toPx of 11 in from the right edge and is centred
            // vertically.
            leftMargin = this@DropdownButton.bounds.width - Theme.toPx(context, 11f) - width
            topMargin = (this@DropdownButton.bounds.height - height) / 2

            indicatorView.layoutParams = this
        }

    }

    override fun onLoaded() {
        super.onLoaded()
        alpha = if (isEnabled) 1.0f else 0.3f
    }

    override fun onConfirm(d: PickerView) {
        // Each option's value is its index, so confirming the second of three options sets
        // optionSelected to 1.
        optionSelected = picker!!.optionSelected!!.value as Int
        dropdownListener?.onOptionSelected(this, optionSelected!!)
        picker?.removeFromParent()
    }

    override fun onCancel(d: PickerView) {
        // Cancel clears the listener and the picker reference and leaves the stored selection
        // unchanged.
        picker?.pickerListener = null
        picker?.removeFromParent()
        picker = null
    }

    override fun onShow(d: PickerView) {
    }

    override fun onButtonClick(button: View) {
        super.onButtonClick(button)

        // Only a tap on the title button opens the picker.
        if (button == titleButton) {
            populateOptions()
        }
    }

    override fun initViews() {
        super.initViews()

        frame = ViewFrame(0, 0, Theme.toPx(context, 300f), Theme.toPx(context, 40f))

        // Reuses the Solid style, then overrides its fill and text colour for a transparent,
        // accent-outlined look.
        titleButton = createButton(CustomButton.Parameters().withParent(this).withType(CustomButton.ButtonStyle.Solid))
        titleButton.titleColor = Theme.accentColor()
        titleButton.background = GradientDrawable().apply {
            cornerRadius = Theme.cornerRadius()
            setColor(Color.TRANSPARENT)
            setStroke(Theme.toPx(context, 1f), Theme.accentColor())
        }

        indicatorView = CustomButton(context,
            CustomButton.Parameters().withParent(this).withType(CustomButton.ButtonStyle.Image).withImageResId(R.drawable.img_indicator))
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        onLoaded()
    }

    private fun populateOptions() {
        // Nothing opens when options is null or empty.
        if (options.isNullOrEmpty()) return

        val items = mutableListOf<SpinnerPicker.SpinnerOption>()
        SpinnerPicker(context).also {
            picker = it
            addView(it)
            // The picker covers the control's own bounds.
            ViewFrame.applyFrame(it, bounds)

            options!!.mapIndexed { index, s ->
                val option = SpinnerPicker.SpinnerOption(s, index)
                items.add(option)

                optionSelected?.let { si ->
                    if (si == index) it.optionSelected = option
                }
            }

            it.options = items
            it.pickerListener = this
            it.show()
        }
    }
}
