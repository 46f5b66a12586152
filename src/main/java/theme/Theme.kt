/*
 * Keeps the app's look in one companion object: a colour and insets that are changed at run time,
 * and sizes and colours that are computed again on each read.
 */
package theme

import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Typeface
import android.util.TypedValue
import android.view.Gravity

/**
 * The app's look: the current colour, which a user's row may set, the system bar insets the
 * window reports, and the sizes in pixels that the views are laid out with.
 */
class Theme {
    companion object {
        private const val DEFAULT_COLOR = -0xe1904a // #1E6FB6

        var current: Int = DEFAULT_COLOR
            private set
        /**
         * Stays zero until applyInsets is called with the window's insets.
         */
        var statusBarHeight: Int = 0
            private set
        var bottomInset: Int = 0
            private set

        fun getDefaultColor(): Int = DEFAULT_COLOR

        fun setColor(color: Int) {
            current = color
        }

        fun applyInsets(top: Int, bottom: Int) {
            statusBarHeight = top
            bottomInset = bottom
        }

        fun toPx(context: Context, dp: Float): Int = px(dp, context.resources)

        /**
         * Without a context this uses the system display metrics. toInt truncates, so 6 dp at a
         * density of 2.625 gives 15.75 and then 15 pixels.
         */
        private fun px(dp: Float, resources: Resources = Resources.getSystem()): Int =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.displayMetrics).toInt()

        /**
         * These are getters, so each read computes the size again instead of caching it.
         */
        val spacing: Int get() = px(8f)
        val margin: Int get() = px(12f)
        val padding: Int get() = px(16f)
        val inset: Int get() = px(16f)

        /** Gravity of a label that sits at the end of its row. */
        val gap: Int get() = Gravity.END or Gravity.CENTER_VERTICAL

        val backgroundColor: Int get() = Color.rgb(245, 245, 245)
        val separatorColor: Int get() = Color.rgb(224, 224, 224)
        val textColor: Int get() = Color.rgb(33, 33, 33)
        /**
         * Given in sp, so it grows with the system font scale as well as with the density.
         */
        val labelTextSize: Float
            get() = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14f, Resources.getSystem().displayMetrics)

        fun accentColor(): Int = Color.rgb(55, 71, 79)
        fun typeface(): Typeface = Typeface.DEFAULT
        fun textSize(): Float = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16f, Resources.getSystem().displayMetrics)
        fun cornerRadius(): Float = px(6f).toFloat()
    }
}
