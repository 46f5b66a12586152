/*
 * Layout params that double as a rectangle: the position lives in leftMargin and topMargin, so it
 * takes effect in a parent that honours margins, such as FrameLayout. Center, right and bottom are
 * computed from those margins and the size on each read. The companion reads frames off views,
 * centres views and installs frames. It sends ControlView instances through setFrame so their
 * change hooks run.
 */
package com.alsator.template.view.controls

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

class ViewFrame : FrameLayout.LayoutParams {

    constructor() : this(0, 0, 0, 0)
    constructor(width: Int, height: Int) : super(width, height) {
    }

    constructor(left: Int, top: Int, width: Int, height: Int) : this(width, height) {
        this.left = left
        this.top = top
    }

    /**
     * origin.start becomes left and origin.end becomes top.
     */
    constructor(origin: Spacing, size: Dimensions) : this(origin.start, origin.end, size.width, size.height) {
    }

    val bottom: Int get() = topMargin + height
    val center: Spacing get() = Spacing(leftMargin + width / 2, topMargin + height / 2)
    val origin: Spacing get() = Spacing(leftMargin, topMargin)
    val right: Int get() = leftMargin + width

    var size: Dimensions
        get() = Dimensions(width, height)
        set(size) {
            width = size.width
            height = size.height
        }

    var left: Int
        get() = leftMargin
        set(value) {
            leftMargin = value
        }

    var top: Int
        get() = topMargin
        set(value) {
            topMargin = value
        }

    /**
     * Returns a moved copy and leaves this frame unchanged; (10, 20) offset by (5, -5) gives (15,
     * 15) at the same size.
     */
    fun offset(dx: Int, dy: Int): ViewFrame {
        return ViewFrame(left + dx, top + dy, width, height)
    }

    /**
     * Only position and size count; gravity and the right and bottom margins are ignored.
     */
    override fun equals(aOther: Any?): Boolean {
        if (aOther !is ViewFrame) {
            return false
        }
        return left == aOther.left && top == aOther.top && width == aOther.width && height == aOther.height
    }

    override fun hashCode(): Int {
        // Equal frames give equal sums, and so can different ones, e.g. (1, 2, 3, 4) and (4, 3, 2,
        // 1).
        return left + top + width + height
    }

    companion object {
        fun frameOf(view: View): ViewFrame {
            return frameFromParams(view.layoutParams)
        }

        fun frameFromParams(layoutParams: ViewGroup.LayoutParams?): ViewFrame {
            // Unlike frameFromLayoutParams, this keeps only the size; margins are dropped and left
            // and top stay 0.
            layoutParams ?: return emptyFrame
            return ViewFrame(0, 0, layoutParams.width, layoutParams.height)
        }

        fun centerOf(view: View?): Spacing? {
            view ?: return null
            // Returns null for views without margin params, since a centre needs a position.
            if (view.layoutParams !is ViewGroup.MarginLayoutParams) {
                return null
            }
            val layoutParams = view.layoutParams as ViewGroup.MarginLayoutParams
            return Spacing(layoutParams.leftMargin + layoutParams.width / 2, layoutParams.topMargin + layoutParams.height / 2)
        }

        fun frameOrEmpty(view: View): ViewFrame {
            return if (view.layoutParams != null) {
                frameFromLayoutParams(view.layoutParams)
            } else emptyFrame
        }

        fun frameFromLayoutParams(layoutParams: ViewGroup.LayoutParams): ViewFrame {
            val frame = ViewFrame()
            frame.width = layoutParams.width
            frame.height = layoutParams.height
            if (layoutParams is ViewGroup.MarginLayoutParams) {
                frame.left = layoutParams.leftMargin
                frame.top = layoutParams.topMargin
            }
            return frame
        }

        // A new frame each time: callers change the frame they get and install it on a view.
        @Suppress("MemberVisibilityCanBePrivate")
        val emptyFrame: ViewFrame get() = ViewFrame()

        /**
         * Writes layout params directly, so a ControlView centred this way skips setFrame and its
         * minimum-size update.
         */
        fun centerView(view: View?, x: Int, y: Int) {
            view ?: return
            val frame = frameOrEmpty(view)
            frame.left = x - frame.width / 2
            frame.top = y - frame.height / 2
            view.layoutParams = frame
        }

        fun centerViewAt(view: View?, center: Spacing?) {
            if (view == null || center == null) {
                return
            }
            centerView(view, center.start, center.end)
        }

        fun applyFrame(view: View?, targetFrame: ViewFrame?) {
            if (view == null || targetFrame == null) {
                return
            }
            if (view is ControlView) {
                view.setFrame(targetFrame)
            } else {
                view.layoutParams = targetFrame
            }
        }
    }
}
