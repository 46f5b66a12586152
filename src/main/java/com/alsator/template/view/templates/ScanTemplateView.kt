/*
 * Shows a horizontally centered scan image button, with a small spinner placed over it while the
 * container reports loading. initViews must run before the other methods, because it creates both
 * lateinit views. computeMargins subscribes this view to the container's change events. An
 * "isLoading" event then calls onLoaded again, which swaps the button for the spinner and sets
 * whether the button is enabled. A click invalidates the reference of the container's reference
 * field.
 */
package com.alsator.template.view.templates

import android.content.Context
import android.view.View
import android.widget.ProgressBar
import com.alsator.template.R
import forms.ReferenceField
import forms.FormItem
import com.alsator.template.view.controls.ControlView
import com.alsator.template.view.controls.CustomButton
import com.alsator.template.view.controls.Spacing
import com.alsator.template.view.controls.ViewFrame
import java.beans.PropertyChangeEvent
import java.beans.PropertyChangeListener

@Suppress ("ViewConstructor")
class ScanTemplateView (context: Context) : BaseTemplate (context), PropertyChangeListener {
        private lateinit var _buttonScan : CustomButton
        private lateinit var _viewIndicatorLoading : ProgressBar

        override fun onLoaded () {
            super.onLoaded ()

            // A null container counts as not loading, so the spinner stays GONE.
            _viewIndicatorLoading.visibility = if (container?.loading == true) View.VISIBLE else View.GONE

            // The scan button is hidden while the loading indicator is shown
            this._buttonScan.isClickable = (this._viewIndicatorLoading.visibility != View.VISIBLE)
            this._buttonScan.alpha = if (this._buttonScan.isClickable) 1f else 0f

            if (this._buttonScan.isClickable)
                // A null reference, or a container that is not a ReferenceField, leaves the
                // button disabled.
                this._buttonScan.isEnabled = (this.container as? ReferenceField)?.reference?.notifyChanged (null) == true
        }

        override fun getContentViews () : List<View> =
            listOf (_buttonScan)

        override fun computeMargins (item: FormItem?) {
            super.computeMargins (item)

            item?.removeChangeListener (this)

            this.container?.addChangeListener (this)

            // Centers the button horizontally; with a view width of 300 and a button width of 100,
            // the x offset is 100.
            this._buttonScan.frame = this._buttonScan.bounds.offset ((this.bounds.width - this._buttonScan.frame.width) / 2, 0)
            this._viewIndicatorLoading.let {
                // Puts the spinner over the button's center, so both sit in the same spot.
                ViewFrame.centerViewAt (this._viewIndicatorLoading, this._buttonScan.center)
            }
        }

        override fun onButtonClick (button: View) {
            super.onButtonClick (button)

            (this.container as ReferenceField).reference?.invalidate (null)
        }

        override fun initViews () {
            super.initViews ()
            this._buttonScan = CustomButton (
                context,
                CustomButton.Parameters ()
                    .withParent (parent = this)
                    .withType (CustomButton.ButtonStyle.Image)
                    .withImageResId (R.drawable.scan))
            this._buttonScan.setOnClickListener (this)

            this._viewIndicatorLoading = ProgressBar (context, null, android.R.attr.progressBarStyleSmall)
            this.addView (_viewIndicatorLoading)
            // The spinner is measured once, at its natural size, with zero spacing.
            this._viewIndicatorLoading.layoutParams = ViewFrame (Spacing(0, 0), ControlView.measure (_viewIndicatorLoading, 0))

            // This template draws no separator.
            this._viewSeparator?.removeFromParent ()
            this._viewSeparator = null
        }

        override fun propertyChange (event: PropertyChangeEvent?) {
            super.propertyChange (event)

            // Only loading changes from the current container refresh the view; other properties
            // and other sources are ignored.
            if ((event?.source === container) && (event?.propertyName == "isLoading"))
                this.onLoaded ()
        }
    }
