/*
 * Builds a button-like control in one of four styles, chosen by a Parameters builder that
 * configure stores. initViews creates the style's child views and starting frame, then attaches
 * the control to the chosen parent. notifyEvent later positions those children inside the current
 * bounds. onLoaded refreshes the disabled dimming and the radio image, and setEnabled and
 * setSelected call it so state changes show at once.
 */
package com.alsator.template.view.controls

import theme.Theme
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.alsator.template.R

class CustomButton(context: Context, parameters: Parameters) : ControlView(context, parameters) {

    /**
     * Null when no text child exists, as with the Empty and Image styles, and setting it then does
     * nothing.
     */
    var title: String?
        get() {
            val titleView = titleView
            return titleView?.text?.toString()
        }
        set(value) {
            titleView?.text = value
        }

    /**
     * A null colour is written as 0, which Android treats as fully transparent.
     */
    var titleColor: Int?
        get() {
            val titleView = titleView
            return titleView?.currentTextColor
        }
        set(value) {
            titleView?.setTextColor(value ?: 0)
        }

    enum class ButtonStyle {
        Empty,
        Solid,
        Image,
        Radio;
    }

    /**
     * Set only by configure; initViews, notifyEvent and onLoaded all read it, so reaching them
     * before configure has run throws.
     */
    private lateinit var parameters: Parameters
    private var titleView: TextView? = null
    private var iconView: ImageView? = null

    /**
     * Solid and Image stretch their single child over the whole bounds, Empty has no child and
     * returns early, and Radio puts the icon at the left and gives the title the rest.
     */
    override fun notifyEvent(reason: ViewEvent) {
        super.notifyEvent(reason)

        var view: View? = null
        var bounds: ViewFrame? = null
        when (parameters.type) {
            ButtonStyle.Empty -> {
                return
            }
            ButtonStyle.Solid -> {
                view = titleView
                bounds = this.bounds
            }
            ButtonStyle.Image -> {
                view = iconView
                bounds = this.bounds
            }
            ButtonStyle.Radio -> {
                // The icon's centre sits half its width from the left and half the control's
                // height from the top, so a 24-wide icon in a 40-high control is centred at (12,
                // 20).
                val x = iconView!!.layoutParams.width / 2
                val y = this.bounds.height / 2
                ViewFrame.centerViewAt(iconView, Spacing(x, y))

                // The title starts one Theme.spacing right of the icon, and its width is whatever
                // of this.bounds.width lies beyond bounds.right.
                bounds = ViewFrame(ViewFrame.frameOrEmpty(iconView!!).right + Theme.spacing, 0, 0, this.bounds.height)
                bounds.width = this.bounds.width - bounds.right
                view = titleView!!
            }
        }

        view?.let {
            bounds?.let { bounds ->
                it.layoutParams = bounds
            }
        }
    }

    override fun onLoaded() {
        super.onLoaded()
        alpha = if (isEnabled) 1.0f else 0.3f

        // Radio shows its state only through the icon image, so the image is swapped each time
        // onLoaded runs.
        if (parameters.type == ButtonStyle.Radio) {
            iconView!!.setImageResource(if (this.isSelected) R.drawable.img_btn_radio_selected
            else R.drawable.img_btn_radio_unselected)
        }
    }

    override fun configure(o: Any?) {
        super.configure(o)
        this.parameters = o as Parameters
    }

    override fun initViews() {
        super.initViews()

        when (parameters.type) {
            ButtonStyle.Empty -> {
                // Empty copies the parent's frame, or takes an empty frame when there is no
                // parent.
                frame = parameters.parent?.let {
                    ViewFrame.frameOf(it)
                } ?: ViewFrame.emptyFrame
            }
            ButtonStyle.Solid -> {
                // Inset by padding (default Theme.spacing) on both sides, so a 400-wide parent
                // with padding 16 gives left 16 and width 368; height is a fixed Theme.toPx of 50.
                frame = ViewFrame(
                        parameters.padding ?: Theme.spacing, 0,
                            parameters.parent?.let {
                                ViewFrame.frameOf(it).width - (parameters.padding ?: Theme.spacing) * 2
                            } ?: 0, Theme.toPx(context, 50f))

                background = GradientDrawable().apply {
                    cornerRadius = Theme.cornerRadius()
                    setColor(Theme.current)
                    setStroke(Theme.toPx(context, 1f), Theme.current)
                }
                val view = TextView(context).also {
                    titleView = it
                    addView(it)
                }
                view.apply {
                    gravity = Gravity.CENTER
                    setTextColor(Color.WHITE)
                    typeface = Theme.typeface()
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, Theme.textSize())
                    text = parameters.text
                }
            }
            ButtonStyle.Image -> {
                val view = ImageView(context).also {
                    iconView = it
                    addView(it)
                }
                view.apply {
                    scaleType = ImageView.ScaleType.CENTER

                    // The drawable must be a BitmapDrawable or the cast throws; the frame takes
                    // its intrinsic size, and without imageResId the frame is left as it was.
                    parameters.imageResId?.let {
                        val d = ContextCompat.getDrawable(context, it) as BitmapDrawable
                        setImageDrawable(d)

                        frame = ViewFrame(
                            0, 0, d.intrinsicWidth, d.intrinsicHeight)
                    }
                }
            }
            ButtonStyle.Radio -> {
                val d = ContextCompat.getDrawable(context, R.drawable.img_btn_radio_unselected) as BitmapDrawable
                // Width starts at 0, and the height leaves Theme.spacing above and below the radio
                // icon.
                frame = ViewFrame(
                    0, 0, 0, d.intrinsicHeight + Theme.spacing * 2)

                iconView = ImageView(context).also {
                    addView(it)
                }
                iconView!!.layoutParams = ViewFrame(
                    0, 0, d.intrinsicWidth, d.intrinsicWidth)

                titleView = TextView(context).also {
                    addView(it)
                }
                titleView!!.apply {
                    gravity = Gravity.CENTER_VERTICAL
                    setTextColor(Theme.accentColor())
                    typeface = Theme.typeface()
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, Theme.textSize())
                    text = parameters.text
                }
            }
        }

        // The top margin is applied after the style's frame is set, so it shifts every style down
        // by the same amount.
        parameters.topMargin?.let {
            frame = frame.offset(0, it)
        }

        parameters.parent?.addView(this)
    }

    /**
     * Fluent builder: setters are private, so values change only through the with methods, each
     * returning the same instance for chaining; type defaults to Solid.
     */
    class Parameters {
        var type: ButtonStyle = ButtonStyle.Solid
            private set
        var text: String? = null
            private set
        var parent: ViewGroup? = null
            private set
        var imageResId: Int? = null
            private set
        var topMargin: Int? = null
            private set
        var padding: Int? = null
            private set

        fun withType(type: ButtonStyle): Parameters {
            this.type = type
            return this
        }

        fun withText(text: String?): Parameters {
            this.text = text
            return this
        }

        fun withParent(parent: ViewGroup?): Parameters {
            this.parent = parent
            return this
        }

        fun withImageResId(imageResId: Int?): Parameters {
            this.imageResId = imageResId
            return this
        }

        fun withTopMargin(topMargin: Int?): Parameters {
            this.topMargin = topMargin
            return this
        }

        fun withPadding(padding: Int?): Parameters {
            this.padding = padding
            return this
        }
    }

    /**
     * Re-runs onLoaded so the opacity follows the new enabled state.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        onLoaded()
    }

    /**
     * Re-runs onLoaded so a radio button's image follows the new selection.
     */
    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        onLoaded()
    }
}
