/*
 * Shows a form container's child items as a list, with a filter text field above it when the
 * container is expanded. configure stores the container, initViews builds the field and list, and
 * load fills the list. notifyEvent places the field at the top of the scroll bounds and gives the
 * list the space below it. Typing in the field updates the container's header and, after a 250 ms
 * pause, invalidates its value, while a "containers" property change reloads the rows.
 */
package com.alsator.template.view.templates

import theme.Theme
import factory.ContainerViewFactory
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.ArrayAdapter
import android.widget.ListView
import com.alsator.template.R
import com.alsator.template.view.controls.ControlView
import com.alsator.template.view.controls.InputField
import com.alsator.template.view.controls.ViewFrame
import forms.ContainerItem
import forms.FormItem
import java.beans.PropertyChangeEvent
import support.StringResolver
import support.StringUtils

/**
 * As the list's recycler listener, it clears the container of each row moved to the scrap heap.
 */
open class ContainerFolderTemplate(container: FormItem, frame: ViewFrame, context: Context) : NavigationScreen(container, frame, context), AbsListView.RecyclerListener {

	/**
	 * Set in configure, so configure must run before initViews and refreshList read it.
	 */
	private lateinit var folderContainer: ContainerItem
	private lateinit var viewList: ListView
	/**
	 * Stays null when the container is not expanded, so layout and text handling skip it.
	 */
	private var textField: InputField? = null
	private var handler: Handler? = null

	override fun configure(container: Any?) {
		super.configure(container)
		this.folderContainer = container as ContainerItem
	}

	override fun load() {
		super.load()
		refreshList()
	}

	override fun unload() {
		super.unload()
		// With the adapter cleared, the next load goes through refreshList's null check and builds
		// a fresh adapter.
		viewList.adapter = null
		viewList.onItemClickListener = null
	}

	override fun initViews() {
		super.initViews()
		setBackgroundColor(Theme.backgroundColor)

		if (folderContainer.expanded) {
			textField = createTextField(InputField.InputParams().setContainer(this).setHint(StringResolver.INSTANCE.resolveString(context, R.string.other_fields_placeholder)))
		}
		viewList = ListView(context)
		addView(viewList)
		viewList.setBackgroundColor(Theme.backgroundColor)
		viewList.dividerHeight = 0
		viewList.clipToPadding = false
		viewList.setRecyclerListener(this)
	}

	override fun showsScroll() = false

	override fun notifyEvent(event: ControlView.ViewEvent) {
		super.notifyEvent(event)
		val frame = scrollBounds
		textField?.apply {
			val frameLeft = frame.leftMargin + Theme.spacing
			val frameTop = frame.topMargin + Theme.spacing
			val frameWidth: Int = frame.width - Theme.spacing * 2
			this.layoutParams = ViewFrame(frameLeft, frameTop, frameWidth, this.layoutParams.height)

			// If the field's frame bottom is 48 and the bounds' top margin is 0, the list's frame
			// moves down by 48 and its height shrinks by 48.
			val margin: Int = ViewFrame.frameOrEmpty(this).bottom - frame.topMargin
				frame.topMargin += margin
				frame.height -= margin
		}
		ViewFrame.applyFrame(viewList, frame)
	}

	override fun onMovedToScrapHeap(v: View?) {
		if (v is BaseTemplate) {
			v.setContainer(null)
		}
	}

	override fun afterTextChanged(text: Editable) {
		super.afterTextChanged(text)
		// Reacts only when the edited field is the filter field, not any other field on the
		// screen.
		if (this._textFieldCurrent === textField) {
			folderContainer.header = StringUtils.INSTANCE.firstNonBlank(text.toString())
			// Cancels any pending invalidation, so only a pause of 250 ms after the last keystroke
			// reaches the container's value.
			handler?.removeCallbacksAndMessages(null)
			// Debounce reloading while the user is still typing
			handler = Handler(Looper.getMainLooper())
			handler?.postDelayed({ folderContainer.value?.invalidate(null) }, 250)
		}
	}

	override fun propertyChange(event: PropertyChangeEvent?) {
		super.propertyChange(event)
		// Only the "containers" property of this screen's own container rebuilds the list.
		if (event?.source === folderContainer && event?.propertyName == "containers") {
			refreshList()
			onLoaded()
		}
	}

	protected fun refreshList() {
		// The adapter is built once and reused; later calls only replace its items.
		if (viewList.adapter == null) {
			val listener = object : OnContainerSelectedListener {
				override fun onContainerSelected(container: FormItem) {
					hideKeyboard()
					folderContainer.hint?.invalidate(container)
				}
			}
			viewList.adapter = ListAdapterContainers(getContext(), listener)
		}
		val adapter = viewList.adapter as ListAdapterContainers
		adapter.setContainers(folderContainer.containers as List<FormItem>)
		onLoaded()
	}

	/**
	 * Keeps its own item list and overrides count and view lookup, so the empty list handed to
	 * ArrayAdapter is never read for rows.
	 */
	private class ListAdapterContainers(context: Context, private val listener: OnContainerSelectedListener?) : ArrayAdapter<FormItem>(context, -1, ArrayList()), View.OnClickListener {
		private val containers = ArrayList<FormItem>()

		fun setContainers(containers: List<FormItem>) {
			this.containers.clear()
			this.containers.addAll(containers)
			notifyDataSetChanged()
		}

		override fun getCount() = containers.size
		override fun getItemId(position: Int) = position.toLong()
		override fun getItemViewType(position: Int) = ContainerViewFactory.viewType(containers.get(position))
		/**
		 * The factory's view types must fall in 0 to 7 for the list to recycle rows correctly.
		 */
		override fun getViewTypeCount() = 8

		override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
			val container: FormItem = containers[position]
			val item: BaseTemplate = convertView?.let { it as BaseTemplate } ?: ContainerViewFactory.create(container, context)

			// Only newly created rows get the click listener; recycled rows already carry it.
			if (convertView == null) {
				item.setOnClickListener(this)
			}

			item.frame = ViewFrame(0, 0, ViewFrame.frameOf(parent).width, 0)
			item.setFirst(position == 0)
			// With three items, only position 2 is last, so it alone hides its separator.
			item.setLast(position == containers.size -1)
			item.setSeparatorVisible(!item.isLast)
			item.setPadding(Theme.padding)
			item.setContainer(container)

			return item
		}

		override fun onClick(view: View) {
			listener?.onContainerSelected((view as BaseTemplate).container)
		}
	}

	interface OnContainerSelectedListener {
		fun onContainerSelected(container: FormItem)
	}
}
