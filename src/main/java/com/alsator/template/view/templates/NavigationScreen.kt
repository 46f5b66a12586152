/*
 * A base screen view that stacks an optional status-bar strip, a 44dp navigation bar, a scroll
 * view and a small loading spinner. The navigation bar holds a title, a sync dot and at most one
 * left-edge image button, either logout or back. configure must store the FormItem first, because
 * every other member reads container. After that, initViews builds the views and load registers
 * this screen as a change listener and paints the initial state. onLoaded repaints the dot and
 * spinner, and propertyChange and onUpdate both route back to it. A tracked keyboard height
 * shrinks the scroll area, and notifyEvent reapplies that layout.
 */
package com.alsator.template.view.templates

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.SystemClock
import android.text.Editable
import android.text.TextUtils
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import binding.DataBinder
import com.alsator.template.MainActivity
import com.alsator.template.R
import com.alsator.template.view.controls.ControlView
import com.alsator.template.view.controls.CustomButton
import com.alsator.template.view.controls.LabelView
import com.alsator.template.view.controls.Spacing
import com.alsator.template.view.controls.ViewFrame
import forms.FormItem
import forms.ObservableList
import forms.ObservableModel
import theme.Theme
import java.beans.PropertyChangeEvent
import java.beans.PropertyChangeListener

/**
 * Several of the listener callbacks are empty here, so subclasses only receive what they override.
 */
open class NavigationScreen(container: FormItem, frame: ViewFrame, context: Context) : ControlView(context, frame, container), ObservableModel.PropertyListener, DataBinder.Listener, ObservableList.ListListener, ControlView.CustomViewListener, PropertyChangeListener {
    protected var _viewBarNavigationLabelTitle: TextView? = null
    private var viewBarNavigationButtonBack: CustomButton? = null
    protected var _viewBarNavigationButtonLogout: CustomButton? = null
    protected var _viewBarNavigationSyncIndicator: ControlView? = null
    protected var _viewBarNavigation: ControlView? = null
    protected var _viewBarStatus: ControlView? = null
    protected var _viewScrollContent: ControlView? = null
    protected var _viewScroll: ScrollView? = null
    public override fun show() {
        super.show()
        // The caption is invalidated with this screen's root flag, and nothing happens if
        // getCaption returns null.
        container.getCaption()?.invalidate(isRoot())
    }

    /**
     * Subclasses override this. The result decides whether initViews builds the bar and whether a
     * scroll view is shown, and it is also the argument to the invalidate calls in show, hide,
     * unload, destroy and configure.
     */
    protected open fun isRoot(): Boolean {
        return false
    }

    public override fun unload() {
        super.unload()
        // This undoes the addChangeListener call in load, so propertyChange stops reaching
        // onLoaded.
        container.removeChangeListener(this)
        container.getSortOrder()?.invalidate(isRoot())
    }

    /**
     * The scroll frame is recomputed on every event, so a KeyboardChanged event shrinks or
     * restores it. The spinner's y is the bar bottom plus half the remaining height. With a bar
     * bottom of 132 and a height of 800, that gives 132 + 334 = 466.
     */
    override fun notifyEvent(reason: ControlView.ViewEvent) {
        super.notifyEvent(reason)
        _viewScroll?.layoutParams = scrollBounds
        if (_viewScrollContent != null) {
            _viewScrollContent!!.frame = if (_viewScroll != null) ViewFrame.frameOf(_viewScroll!!) else ViewFrame.emptyFrame
        }
        // Centers the loading indicator in the area below the navigation bar
        ViewFrame.centerViewAt(_viewIndicatorLoading, Spacing(bounds.center.start, (_viewBarNavigation?.frame?.bottom ?: 0) + (bounds.height - (_viewBarNavigation?.frame?.bottom ?: 0)) / 2))
    }

    protected open val title: String?
        get() = container.getTitle()

    override fun onLoaded() {
        super.onLoaded()
        _viewBarNavigationSyncIndicator?.let {
            it.background = GradientDrawable().apply {
                // A radius of width/2 turns the square dot into a circle: green when leadsSynced
                // is true, red otherwise.
                cornerRadius = _viewBarNavigationSyncIndicator!!.frame.width / CORNER_RADIUS_DIVISOR
                setColor(if (container.leadsSynced) Color.GREEN else Color.RED)
            }
        }
        // GONE rather than INVISIBLE, so the spinner takes no space while loading is false.
        _viewIndicatorLoading?.visibility = if (container.loading) View.VISIBLE else View.GONE
    }

    protected val isNotRoot: Boolean
        get() = !isRoot()

    protected open fun showsSyncIndicator(): Boolean {
        return true
    }

    /**
     * Views are laid out top-down. The status strip exists only when statusBarHeight > 0, and the
     * nav bar starts at the strip's bottom or at 0.
     */
    protected open fun buildViews() {
        if (Theme.statusBarHeight > 0) {
            _viewBarStatus = ControlView(context)
            addView(_viewBarStatus!!)
            _viewBarStatus!!.frame = ViewFrame(0, 0, bounds.width, Theme.statusBarHeight)
            _viewBarStatus!!.setBackgroundColor(Theme.separatorColor)
        }
        _viewBarNavigation = ControlView(context)
        addView(_viewBarNavigation!!)
        _viewBarNavigation!!.frame = ViewFrame(0, if (_viewBarStatus != null) _viewBarStatus!!.frame.bottom else 0, bounds.width, Theme.toPx(
            context,
            44f
        ))
        _viewBarNavigation!!.setBackgroundColor(Theme.separatorColor)
        // A label is created only for a non-null title. Its layoutParams are set to the bar bounds
        // later, in load.
        title?.let {
            _viewBarNavigationLabelTitle = LabelView(
                context, LabelView.LabelParams().setContainer(_viewBarNavigation).setText(it).setGravity(Gravity.CENTER).setTextColor(Theme.textColor))
            _viewBarNavigationLabelTitle!!.setSingleLine()
            _viewBarNavigationLabelTitle!!.ellipsize = TextUtils.TruncateAt.END
        }
        if (showsSyncIndicator()) {
            _viewBarNavigationSyncIndicator = ControlView(context)
            _viewBarNavigation!!.addView(_viewBarNavigationSyncIndicator)
            _viewBarNavigationSyncIndicator!!.frame = ViewFrame(0, 0, Theme.toPx(context, 5f), Theme.toPx(context, 5f))
            // The offset places the 5dp dot at the bar's bottom-right. For a 1080×132 bar, a 15px
            // dot and a margin of 24, it gives x = 1080−15−24 = 1041 and y = 132−15−12 = 105.
            _viewBarNavigationSyncIndicator!!.frame = _viewBarNavigationSyncIndicator!!.bounds.offset(_viewBarNavigation!!.bounds.width - _viewBarNavigationSyncIndicator!!.frame.width - Theme.margin, _viewBarNavigation!!.bounds.height - _viewBarNavigationSyncIndicator!!.frame.height - Theme.margin / 2)
        }

        // The logout check runs first, so a back button is built only when the tooltip check
        // fails. Either button is centred vertically at margin + half its width.
        if (container.getTooltip()?.notifyChanged(null) == true) {
            _viewBarNavigationButtonLogout = createButton(
                CustomButton.Parameters()
                    .withParent(_viewBarNavigation)
                    .withType(CustomButton.ButtonStyle.Image)
                    .withImageResId(R.drawable.ic_logout))
            _viewBarNavigationButtonLogout!!.center = Spacing(Theme.margin + (_viewBarNavigationButtonLogout!!.frame.width / 2), _viewBarNavigation!!.bounds.height / 2)
        } else if (container.getLabel()?.notifyChanged(null) == true) {
            viewBarNavigationButtonBack = createButton(
                CustomButton.Parameters()
                    .withParent(_viewBarNavigation)
                    .withType(CustomButton.ButtonStyle.Image)
                    .withImageResId(R.drawable.status_back))
            viewBarNavigationButtonBack!!.center = Spacing(Theme.margin + (viewBarNavigationButtonBack!!.frame.width / 2), _viewBarNavigation!!.bounds.height / 2)
        }
    }

    override fun onViewCreated() {
        super.onViewCreated()
        // Moving the spinner to the end of the child order makes it draw over children added after
        // initViews.
        _viewIndicatorLoading?.let { bringChildToFront(it) }
    }

    override fun onButtonClick(button: View) {
        super.onButtonClick(button)
        // The keyboard is dismissed before any button is matched. Buttons other than back and
        // logout get only the super handling.
        hideKeyboard()
        when (button) {
            viewBarNavigationButtonBack -> {
                container.getLabel()?.let { it.invalidate(null) }
                return
            }
            _viewBarNavigationButtonLogout -> {
                container.getTooltip()?.let { it.invalidate(null) }
                return
            }
        }
    }

    /**
     * A width change acts as the keyboard reset: a recorded height is cleared to 0 and the layout
     * is redone. hideKeyboard calls this directly.
     */
    override fun onWidthChanged(width: Int) {
        super.onWidthChanged(width)
        if (keyboardHeight == 0) return
        keyboardHeight = 0
        notifyEvent(ControlView.ViewEvent.KeyboardChanged)
    }

    override fun onHeightChanged(height: Int) {
        super.onHeightChanged(height)
        // Only the first height is recorded while none is stored. Later height changes are ignored
        // until onWidthChanged resets it to 0.
        if (keyboardHeight > 0) return
        keyboardHeight = height
        notifyEvent(ControlView.ViewEvent.KeyboardChanged)
    }

    public override fun destroy() {
        container.getError()?.invalidate(isRoot())
    }

    public override fun hide() {
        super.hide()
        // Hiding the screen also dismisses any open keyboard.
        container.getChoices()?.invalidate(isRoot())
        hideKeyboard()
    }

    /**
     * The top margin comes from the nav bar bottom, otherwise from the strip, otherwise from
     * statusBarHeight. With height 800, bar bottom 132 and inset 48, the result is 800−48−132 =
     * 620. A 300px keyboard instead gives 800−300−132 = 368.
     */
    protected val scrollBounds: ViewFrame
        get() = bounds.apply {
            if (_viewBarNavigation != null) {
                topMargin = _viewBarNavigation!!.frame.bottom
            } else if (_viewBarStatus != null) {
                origin.end = _viewBarStatus!!.frame.bottom
            } else if (Theme.statusBarHeight > 0) {
                topMargin = Theme.statusBarHeight
            }
            // Leaves room at the bottom for the inset or the keyboard, whichever is taller
            height = height - maxOf(Theme.bottomInset, keyboardHeight) - topMargin
        }

    /**
     * By default only non-root screens get a scroll view.
     */
    protected open fun showsScroll(): Boolean {
        return !isRoot()
    }

    override fun initViews() {
        super.initViews()
        setBackgroundColor(Theme.backgroundColor)
        if (isNotRoot) {
            buildViews()
        }
        if (showsScroll()) {
            _viewScroll = ScrollView(context)
            // Inserting at index 0 puts the scroll view beneath the bar and spinner in drawing
            // order.
            addView(_viewScroll!!, 0)
            _viewScroll!!.layoutParams = scrollBounds
            _viewScrollContent = ControlView(context)
            _viewScroll!!.addView(_viewScrollContent!!)
            _viewScrollContent!!.frame = ViewFrame.frameOf(_viewScroll!!)
        }
        _viewIndicatorLoading = ProgressBar(context, null, android.R.attr.progressBarStyleSmall)
        addView(_viewIndicatorLoading!!)
        // The spinner is measured at origin (0,0). notifyEvent later centres it below the bar.
        _viewIndicatorLoading!!.layoutParams = ViewFrame(Spacing(0, 0), ControlView.measure(_viewIndicatorLoading!!, 0))
    }

    public override fun onPropertyChanged(observable: ObservableModel, propertyName: String, oldValue: Any?, newValue: Any?) {}
    /**
     * A binder update triggers the same refresh as a property change.
     */
    public override fun onUpdate(command: DataBinder) {
        onLoaded()
    }

    override fun onItemAdded(collection: ObservableList, element: Any?) {}
    override fun onFrameChanged(view: ControlView, oldBounds: ViewFrame?, newBounds: ViewFrame?) {}
    override fun onItemRemoved(collection: ObservableList, element: Any?) {}
    /**
     * Nothing is done unless a keyboard height is recorded. The height is reset first, then the
     * soft input of the activity's focused view is hidden. Taking focus afterwards pulls it away
     * from the edit text.
     */
    protected fun hideKeyboard() {
        if (keyboardHeight == 0) return
        onWidthChanged(keyboardHeight)
        val activity: Activity? = MainActivity.getInstance()
        if (null == activity) return
        val currentFocus = activity.currentFocus
        if (null == currentFocus) return
        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(currentFocus.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        isFocusable = true
        isFocusableInTouchMode = true
        requestFocus()
    }

    internal var _viewIndicatorLoading: ProgressBar? = null
    /**
     * Only an EditText that gains focus is stored. Focus gain on any other view returns and leaves
     * the field unchanged, and any focus loss clears it to null.
     */
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        _textFieldCurrent = if (hasFocus) when (v) {
            is EditText -> {
                v
            }
            else -> return
        } else
            null
    }

    /**
     * 0 means no keyboard. A positive value is the height captured by onHeightChanged.
     */
    private var keyboardHeight = 0
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
    override fun afterTextChanged(s: Editable) {}
    /**
     * After 100 ms, a synthetic down/up pair is sent to the field, for example to open its
     * keyboard.
     */
    protected fun postTouch(editText: EditText) {
        editText.postDelayed({ simulateTouch(editText) }, 100)
    }

    override fun configure(data: Any?) {
        super.configure(data)
        // This throws unless data is a non-null FormItem.
        container = data as FormItem
        container.getPlaceholder()?.let { it.invalidate(isRoot()) }
    }

    /**
     * The listener is registered before the first onLoaded, so later isLoading or isLeadsSynced
     * changes keep the dot and spinner current.
     */
    public override fun load() {
        super.load()
        container.getValue()?.let { it.invalidate(null) }
        _viewBarNavigationLabelTitle?.let {
            it.layoutParams = _viewBarNavigation!!.bounds
        }
        container.addChangeListener(this)
        onLoaded()
    }

    override fun propertyChange(event: PropertyChangeEvent?) {
        // Only this container's isLoading and isLeadsSynced changes refresh the screen; other
        // properties and sources are ignored.
        if (event?.source === container && (event?.propertyName == "isLoading" || event?.propertyName == "isLeadsSynced")) onLoaded()
    }

    /**
     * Reading this before configure assigns it throws, and the private setter means only this
     * class can replace it.
     */
    lateinit var container: FormItem
        private set

    companion object {
        /**
         * Both events use the same uptime timestamp, coordinates (0,0) and no meta state, so the
         * pair forms an instant tap at the view's corner.
         */
        private fun simulateTouch(editText: EditText) {
            editText.dispatchTouchEvent(
                MotionEvent.obtain(
                    SystemClock.uptimeMillis(),
                    SystemClock.uptimeMillis(),
                    MotionEvent.ACTION_DOWN,
                    0f,
                    0f,
                    0
                )
            )
            editText.dispatchTouchEvent(
                MotionEvent.obtain(
                    SystemClock.uptimeMillis(),
                    SystemClock.uptimeMillis(),
                    MotionEvent.ACTION_UP,
                    0f,
                    0f,
                    0
                )
            )
        }

        /**
         * Dividing the width by 2 gives a radius of half the width, which rounds the square into a
         * circle.
         */
        private val CORNER_RADIUS_DIVISOR = 2.0f
    }
}
