/*
 * Shows a centered, dimmed popup that lists cast routes from CastViewModel and lets the user pick
 * one or drop the current one. init connects the controller callback, the adapter and its
 * listener, the divider and the window setup. It then observes castDevices, so each new list goes
 * into the adapter and the popup is resized. selectedId is the shared state: rows read it to draw
 * their check mark, clicks compare against it to decide between selecting and disconnecting, and
 * setSelectedId copies it into the controller's selectedId live data. showAt turns active scanning
 * on, and dismiss turns it off.
 */
package app.cast

import android.content.Context
import android.content.res.Resources
import android.graphics.Point
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.PopupWindow
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.mediarouter.media.MediaRouter
import androidx.recyclerview.widget.RecyclerView
import app.actions.AnalyticsTracker
import app.di3.TranslationService
import app.ui.AppComponentHolder
import app.ui.membericon.DividerItemDecoration2
import app.util.getFloatValue
import app.util.getScreenName
import app.util.setLiveValue
import com.google.android.material.button.MaterialButton
import nl.wellaria.vlaanderen.R

class CastDevicePopup(
    private val context: Context,
    private val windowManager: WindowManager,
    private val castDeviceController: CastViewModel,
    layoutInflater: LayoutInflater,
    viewLifecycleOwner: LifecycleOwner,
    translator: TranslationService
) : PopupWindow(
    context
) {

    /**
     * Kept as a var so updateResources can swap in new Resources; later dimension and percentage
     * lookups read from them.
     */
    private var resources = context.resources
    /**
     * Inflated without a parent; setupContent makes it the popup's contentView.
     */
    private val dialogView: View = layoutInflater.inflate(R.layout.cast_dialog, null)
    // "0" means that no device is selected
    private var selectedId:String = "0"
    private val recyclerView: RecyclerView = dialogView.findViewById(R.id.recycler_view)!!
    private val disconnectButton: MaterialButton = dialogView.findViewById(R.id.disconnect_button)!!

    private val adapter = CastDeviceAdapter()

    /**
     * Set on the controller in init and cleared again in release.
     */
    private val castDeviceControllerCallback = object : CastViewModel.CastCallback {
        override fun onConnected() {
            disconnectButton.visibility = View.VISIBLE
        }

        // A null id disconnects whatever is selected; a non-null id only does so when it matches
        // selectedId.
        override fun onDisconnect(id: String?) {
            if(selectedId == id || id == null) {
                disconnectAndDismiss()
            }
        }

        override fun onRouteSelected(id: String) {
            setSelectedId(id)
        }
    }


    /**
     * getHeaderTitle returns selectedId, which CastDeviceViewHolder compares with each row's id to
     * decide whether the row is checked.
     */
    private val adapterCallback = object : CastDeviceAdapter.CastDeviceListener {
        override fun getHeaderTitle(): String = selectedId


        // Clicking another route first clears the current selection, which also stops the
        // controller, then requests the new route and closes. Clicking the selected route
        // disconnects instead.
        override fun onDeviceClicked(chromecastDevice: CastDeviceEntry<MediaRouter.RouteInfo>) {
            val id = chromecastDevice.id.getId()

            if(selectedId != id) {
                clearSelection()

                // Tracked before selectRoute, with the entry type's analyticsName and the current
                // screen name.
                obtainCastManager().trackCastRequested(chromecastDevice.type.analyticsName, context.getScreenName())
                castDeviceController.selectRoute(chromecastDevice.id)
                dismiss()
            } else {
                // already connected
                disconnectAndDismiss()
            }
        }
    }

    /**
     * Only CastDeviceViewHolder rows get the divider, indented by dialog_divider_start_margin; if
     * the drawable is missing, no divider is added.
     */
    private fun addDivider(recyclerView: RecyclerView){
        val drawable = ContextCompat.getDrawable(context, R.drawable.divider_horizontal)
        drawable?.let {
            val custom = DividerItemDecoration2(drawable).apply {
                getAppliedViewHolders() += CastDeviceViewHolder::class.java
                setLeftMargin(resources.getDimensionPixelSize(R.dimen.dialog_divider_start_margin))
            }
            recyclerView.addItemDecoration(custom)
        }
    }

    /**
     * Reads the root view's window layout params, so it needs a shown window; showAt calls it
     * after showAtLocation.
     */
    private fun applyWindowDim() {
            val layoutParams = contentView.rootView.layoutParams as WindowManager.LayoutParams
            layoutParams.flags = layoutParams.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
            layoutParams.dimAmount = ResourcesCompat.getFloat(resources, R.dimen.dialog_dim_percentage)
            windowManager.updateViewLayout(contentView.rootView, layoutParams)
    }

    private fun obtainCastManager(): AnalyticsTracker = AppComponentHolder.getApiComponent()

    /**
     * "0" is the no-selection value used throughout.
     */
    private val isDeviceSelected: Boolean
        get() = selectedId != "0"

    /**
     * Goes through setSelectedId so the live data and rows update before the controller is
     * stopped.
     */
    private fun clearSelection() {
        setSelectedId("0")
        castDeviceController.stop()
    }

    private fun setDevices(castDevices: List<CastDeviceEntry<MediaRouter.RouteInfo>>) {
        adapter.setDevices(castDevices)
        updateSize()
    }

    /**
     * Width is a fraction of the display width. Height is the list height plus one average row,
     * plus the disconnect button when a device is selected, capped at a fraction of the display
     * height. Example: a 400 px list of 4 rows gives 400 + 100 = 500, and a 120 px button makes
     * 620, unless maxHeight is lower.
     */
    private fun updateSize() {
        val point = Point()
        windowManager.defaultDisplay.getSize(point)
        val width = (point.x * resources.getFloatValue(R.dimen.dialog_width_percentage)).toInt()
        this.width = width
        val maxHeight = (point.y * resources.getFloatValue(R.dimen.dialog_height_percentage)).toInt()
        // A height spec of 0 is UNSPECIFIED, so the list measures to its full content height.
        recyclerView.measure(width or View.MeasureSpec.EXACTLY, 0)
        // list height plus the height of one average row
        val listHeight = recyclerView.measuredHeight + recyclerView.measuredHeight / Math.max(adapter.itemCount, 1)

        disconnectButton.measure(width or View.MeasureSpec.EXACTLY, 0)
        this.height = Math.min(maxHeight, listHeight + if (isDeviceSelected) disconnectButton.measuredHeight else 0)

        // While showing, the new size is written into the window's layout params and applied
        // through WindowManager.
        if (isShowing) {
            val layoutParams = contentView.rootView.layoutParams as WindowManager.LayoutParams
            layoutParams.width = this.width
            layoutParams.height = this.height
            windowManager.updateViewLayout(contentView.rootView, layoutParams)
        }
    }

    private fun setupContent() {

        contentView = dialogView
        // Focusable together with outside-touchable lets the interceptor below receive
        // ACTION_OUTSIDE.
        isFocusable = true
        elevation = context.resources.getDimension(R.dimen.dialogElevation)
        updateSize()
        isOutsideTouchable = true

        // An outside touch dismisses the popup and consumes the event; all other events pass on
        // unchanged.
        setTouchInterceptor { _, event ->
            if (event.action == MotionEvent.ACTION_OUTSIDE) {
                dismiss()
                return@setTouchInterceptor true
            }
            return@setTouchInterceptor false
        }
    }

    /**
     * Every close path, including outside touches and disconnects, turns active scanning off here.
     */
    override fun dismiss() {
        castDeviceController.setActiveScan(false)
        super.dismiss()
    }

    fun getSelectedId(): String = selectedId

    /**
     * Acts only on a change: it stores the value, pushes it to the controller's live data and
     * rebinds all rows so the check marks follow.
     */
    fun setSelectedId(value: String) {
        if(value != selectedId) {
            this.selectedId = value
            castDeviceController.selectedId.setLiveValue(value)
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Unlinks the controller and adapter from this popup; the castDevices observer stays tied to
     * viewLifecycleOwner.
     */
    fun release() {
        castDeviceController.callback = null
        recyclerView.adapter = null
        adapter.setCallback(null);
    }

    /**
     * Recomputes the size from the new resources, e.g. after a configuration change.
     */
    fun updateResources(resources: Resources) {
        this.resources = resources
        updateSize()
    }

    /**
     * Order matters: scanning starts, the window is shown, the selection is synced from the
     * controller (null becomes "0"), the button is shown or hidden, and only then is the window
     * dimmed.
     */
    fun showAt(parent: View) {
        castDeviceController.setActiveScan(true)
        showAtLocation(parent, Gravity.CENTER, 0, 0)
        setSelectedId(castDeviceController.selectedId.value ?: "0")
        disconnectButton.visibility = if (isDeviceSelected) View.VISIBLE else View.GONE
        applyWindowDim()
        val layoutParams = contentView.layoutParams as FrameLayout.LayoutParams
        // Adds a spaceDouble margin on every side of the content view.
        val margin = resources.getDimensionPixelSize(R.dimen.spaceDouble)
        layoutParams.setMargins(margin, margin, margin, margin)
        contentView.layoutParams = layoutParams
        obtainCastManager().trackPageLeft(parent.context.getScreenName())
    }

    /**
     * Shared by the disconnect button, a click on the selected row and the controller's disconnect
     * callback.
     */
    fun disconnectAndDismiss() {
        clearSelection()
        dismiss()
    }

    /**
     * Wiring order: controller callback, button, adapter and listener, divider, window setup, then
     * the device list observer, which resizes the popup on each new list.
     */
    init {
        castDeviceController.callback = castDeviceControllerCallback
        disconnectButton.text = translator.translate("sg.ui.castmenu.stop_casting")
        disconnectButton.setOnClickListener {
            disconnectAndDismiss()
        }
        recyclerView.adapter = adapter
        adapter.setCallback(adapterCallback)
        addDivider(recyclerView)
        setupContent()

        castDeviceController.castDevices.observe(viewLifecycleOwner, Observer {
            setDevices(it)
        })
    }
}
