/*
 * A FrameLayout base for custom controls that positions itself through ViewFrame layout params and
 * passes child events to overridable hooks. Construction runs configure, then setFrame, then
 * initViews, then onViewCreated. A subclass therefore sees its params before it builds children,
 * and no frame-change notice fires until creation ends. Buttons and fields made with the create
 * helpers report clicks, focus and text edits back to this view. The view forwards clicks to
 * onButtonClick and tracks the focused field.
 */
package com.alsator.template.view.controls

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import kotlin.jvm.internal.Intrinsics

open class ControlView(
    context: Context,
    withFrame: ViewFrame? = ViewFrame.emptyFrame,
    withParams: Any? = null,
) : FrameLayout(context), View.OnClickListener, View.OnFocusChangeListener, TextWatcher {

    /**
     * Passes a null frame, so no layout params are set at construction; the primary constructor
     * defaults to a new empty frame.
     */
    constructor(context: Context, withParams: Any?) : this(context, null, withParams)

    enum class ViewEvent {
        ViewCreated,
        BoundsChanged,
        KeyboardChanged
    }

    interface CustomViewListener {
        fun onFrameChanged(button: ControlView, oldFrame: ViewFrame?, newFrame: ViewFrame?)
    }

    var isLoaded = false
        protected set
    var isVisible = false
        protected set

    protected var _isCreated = false
    protected var _textFieldCurrent: EditText? = null

    var customViewListener: CustomViewListener? = null

    /**
     * These overrides run inside the base constructor, before a subclass's own property
     * initializers. A subclass field set here keeps its value only if it has no initializer, as
     * with a lateinit field.
     */
    init {
        configure(withParams)
        if (withFrame != null) {
            setFrame(withFrame)
        }
        initViews()
        onViewCreated()
    }

    open fun load() {
        isLoaded = true
        onLoaded()
    }

    protected open fun onLoaded() {
    }

    open fun show() {
        isVisible = true
    }

    open fun hide() {
        isVisible = false
    }

    open fun unload() {
        isLoaded = false
    }

    open fun refresh() {
    }

    /**
     * Teardown hook, run once a view is done with; subclasses let go of what they hold here.
     */
    open fun destroy() {
    }

    protected open fun initViews() {
        clipChildren = true
        isClickable = false
    }

    protected open fun configure(params: Any?) {
    }

    protected open fun onViewCreated() {
        _isCreated = true
        notifyEvent(ViewEvent.ViewCreated)
    }

    protected open fun notifyEvent(reason: ViewEvent) {
    }

    fun removeFromParent() {
        val grp = parentView
        if (grp != null) {
            grp.removeView(this)
        }
    }

    /**
     * Gives width and height only; left and top are always 0 because frameOf drops the margins.
     */
    val bounds: ViewFrame get() = ViewFrame.frameOf(this)

    var center: Spacing
        get() = frame.center
        set(spacing) {
            // Keeps the size and moves the top-left corner so the midpoint lands on the given
            // point. A 100 by 40 view centred at (200, 300) gets left 150 and top 280.
            var frame = ViewFrame.frameOrEmpty(this)
            frame = ViewFrame(spacing.start - frame.width / 2, spacing.end - frame.height / 2, frame.width, frame.height)
            setFrame(frame)
        }

    var frame: ViewFrame
        get() = ViewFrame.frameOrEmpty(this)
        @JvmName("assignFrame") set(frame) = setFrame(frame)

    val parentView: ViewGroup?
        get() {
            if (parent == null) {
                return null
            }
            if (parent !is ViewGroup) {
                return null
            }
            return parent as ViewGroup
        }

    override fun onClick(v: View) {
        onButtonClick(v)
    }

    protected open fun onButtonClick(button: View) {
    }

    override fun onFocusChange(view: View, focused: Boolean) {
        // Losing focus clears the field. Gaining focus on anything that is not an EditText returns
        // early and leaves the previous field in place.
        _textFieldCurrent = if (!focused) null else {
            if (view !is EditText) {
                return
            }
            view as EditText
        }
    }

    override fun afterTextChanged(s: Editable) {
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
    }

    fun setFrame(frame: ViewFrame) {
        // The old size is read without margins, and only width and height are compared. A move
        // alone, such as left 0 to 50, raises no event, while 100x40 to 100x60 does. Nothing fires
        // before onViewCreated sets _isCreated.
        val oldFrame = ViewFrame.frameOf(this)
        layoutParams = frame
        minimumHeight = frame.height
        minimumWidth = frame.width

        if (_isCreated && (oldFrame.width != frame.width || oldFrame.height != frame.height)) {
            notifyEvent(ViewEvent.BoundsChanged)
            customViewListener?.onFrameChanged(this, oldFrame, frame)
        }
    }

    open fun onWidthChanged(width: Int) {
    }

    open fun onHeightChanged(height: Int) {
    }

    override fun setOnClickListener(l: OnClickListener?) {
        super.setOnClickListener(l)
        // Keeps the view unclickable, as set in initViews, until a real listener is attached.
        isClickable = l != null
    }

    protected fun createButton(params: CustomButton.Parameters): CustomButton {
        val btn = CustomButton(context, params)
        // Clicks reach onClick and from there onButtonClick.
        btn.setOnClickListener(this)
        return btn
    }

    protected fun createTextField(params: InputField.InputParams): InputField {
        val field = InputField(context, params)
        field.onFocusChangeListener = this
        field.addTextChangedListener(this)
        return field
    }

    protected fun setTextIfChanged(newValue: String?, text: EditText?) {
        @Suppress("NAME_SHADOWING")
        var newValue = newValue
        text ?: return
        var prevValue: String? = text.text.toString()
        // Empty text counts as no text on both sides
        prevValue = if (prevValue == "") null else prevValue
        newValue = if (newValue == "") null else newValue
        // Skipping setText when the values match keeps the TextWatcher callbacks from firing again
        // for the same text.
        if (!Intrinsics.areEqual(prevValue, newValue)) {
            text.setText(newValue)
        }
    }

    companion object {
        fun measure(view: View, width: Int): Dimensions {

            // A positive width caps the measured width with AT_MOST, so measure(view, 300) lets
            // content be up to 300 wide. A width of 0 or less leaves it unconstrained. Height is
            // always unconstrained, giving the natural height for that width.
            @Suppress("MagicNumber") val widthSpec = View.MeasureSpec.makeMeasureSpec(
                width,
                if (width > 0) View.MeasureSpec.AT_MOST else View.MeasureSpec.UNSPECIFIED
            )

            @Suppress("MagicNumber") val heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)

            view.measure(widthSpec, heightSpec)
            return Dimensions(view.measuredWidth, view.measuredHeight)
        }
    }
}
