/*
 * Runs the QR pairing screen. On create it fills the layout, starts collecting three
 * PairingViewModel flows and wraps the camera preview and overlay in a QrScannerPresenter, whose
 * view is attached once camera permission is granted, either at once or after the permission
 * dialog. A scanned code reaches viewModel.connect through ScannerCallback, which shows the
 * connecting panel. The view model then emits success, an error, or a device list to trim. Picking
 * a device to remove retries connect with that device's id, and lifecycle calls are passed on to
 * the presenter.
 */
package app.norvator.tv.norvator.login.qr

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.AlertDialog
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewAnimationUtils
import android.view.animation.AlphaAnimation
import android.view.animation.BounceInterpolator
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.LayoutRes
import androidx.annotation.MainThread
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import base.BaseActivity
import app.di.QrScannerPresenter
import app.pairing.injection.ActivityLifecycleView
import app.pairing.injection.PairingViewModel
import app.showcase.buildFont
import app.norvator.tv.norvator.ExApplication
import barcode.BarcodeGraphic
import app.norvator.tv.norvator.login.qr.ui.CameraSourcePreview
import app.norvator.tv.norvator.login.qr.ui.GraphicOverlay
import app.norvator.tv.norvator.model.tvapi.DeviceEntry
import app.norvator.tv.norvator.model.tvapi.DeviceList
import app.ui.ActivityViewModelStoreProvider
import app.ui.DataAccessImpl
import app.ui.ViewModelFactoryProvider
import app.ui.imageoverlay.setEndDrawable
import devices.DeviceListAdapter

import nl.wellaria.vlaanderen.R

import java.util.concurrent.TimeUnit

class QRScanningActivity : BaseActivity() {

    interface ScannerCallback {
        fun showTranslatedToast(translationKey: String)
        fun onLowStorage()
        fun onCodeScanned(data: String)
    }

    /**
     * Stays null until onCreate assigns it; every lifecycle override uses ?. so a call before that
     * does nothing.
     */
    private var scannerManager: ActivityLifecycleView? = null
    private val viewModel: PairingViewModel by ViewModelLazy(
        PairingViewModel::class,
        ActivityViewModelStoreProvider(this),
        ViewModelFactoryProvider
    )

    private val scannerCallback = object : ScannerCallback {
        override fun showTranslatedToast(translationKey: String) {
            Toast.makeText(this@QRScanningActivity, translator.translate(translationKey), Toast.LENGTH_LONG).show()
        }

        override fun onLowStorage() {
            showLowStorageWarning()
        }

        // The lambda calls showConnecting, which posts through runOnUiThread, so it behaves the
        // same whichever thread connect invokes it on.
        override fun onCodeScanned(data: String) {
            viewModel.connect(data) {
                showConnecting()
            }
        }
    }

    private var fadeAnimation: AlphaAnimation? = null

    @LayoutRes
    override fun getLayoutResId() = R.layout.single_frame_layout

    override fun getEventName(): String = "qrcode_page"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before the findViewById calls below: they use !! and would throw if the
        // qrcode_activity views were not in the hierarchy yet.
        setup(
            translator.translate("sg.ui.account.qr.scanner"),
            layoutInflater.inflate(R.layout.qrcode_activity, null, true)
        )

        showInitialTexts()
        // Each observer uses launchWhenResumed, so flow values are handled only while the activity
        // is resumed.
        observeViewModel()
        scannerManager = QrScannerPresenter(
            findViewById<CameraSourcePreview>(R.id.preview)!!,
            findViewById<GraphicOverlay<BarcodeGraphic>>(R.id.graphicOverlay)!!,
            scannerCallback
        )
        // With permission already granted the scanner view is attached now; otherwise attaching
        // waits for onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            attachScannerView()
        } else requestCameraPermission()
        initFadeAnimation()
    }

    /**
     * Fades from fully opaque to transparent over 2000 ms, and fillAfter keeps the final
     * transparent state once it ends.
     */
    private fun initFadeAnimation() {
        fadeAnimation = AlphaAnimation(1.0f, 0.0f)
        fadeAnimation?.duration = TimeUnit.SECONDS.toMillis(2)
        fadeAnimation?.fillAfter = true
    }

    private fun attachScannerView() {
        // If createView returns null nothing is added and the CameraSourcePreview stays visible.
        // Otherwise the new view fills scanner_container and takes the preview's place.
        scannerManager?.createView(this)?.let {
            findViewById<FrameLayout>(R.id.scanner_container)!!.addView(
                it,
                FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
            )
            findViewById<FrameLayout>(R.id.scanner_container)!!.visibility = View.VISIBLE
            findViewById<CameraSourcePreview>(R.id.preview)!!.visibility = View.GONE
        }
    }

    override fun onStart() {
        super.onStart()
        scannerManager?.onStart()
    }

    override fun onResume() {
        super.onResume()
        scannerManager?.onResume()
    }

    override fun onPause() {
        super.onPause()
        // The preview is stopped directly here, before the presenter gets onPause; onDestroy
        // releases it the same way.
        findViewById<CameraSourcePreview>(R.id.preview)!!.stop()
        scannerManager?.onPause()
    }

    override fun onStop() {
        super.onStop()
        scannerManager?.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        findViewById<CameraSourcePreview>(R.id.preview)!!.release()
        scannerManager?.onDestroy()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_qr, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        menu?.findItem(R.id.menu_info)?.title = translator.translate("sg.ui.more.info")
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The info item opens ScannerInformationActivity but still falls through to super, so the
        // base class sees every selected item.
        if (item.itemId == R.id.menu_info) {
            startActivity(Intent(this, ScannerInformationActivity::class.java))
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Only the HANDLE_CAMERA_PERM request is handled here; any other code goes to the
        // superclass unchanged.
        if (requestCode != HANDLE_CAMERA_PERM) {
            Log.d(TAG, "Got unexpected permission result: $requestCode")
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            return
        }

        // An empty grantResults array counts as a denial, as does any other result that is not a
        // grant.
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "Camera permission granted - initialize the camera source")
            attachScannerView()
            return
        }

        // The dialog cannot be cancelled, so on denial the only way out is OK, which finishes the
        // activity.
        AlertDialog.Builder(this)
            .setTitle(translator.translate("sg.ui.account.qr.alert"))
            .setMessage(translator.translate("sg.ui.account.qr.camera.permission"))
            .setCancelable(false)
            .setPositiveButton(translator.translate("sg.ui.action.ok")) { _, _ -> finish() }
            .show()
    }

    private fun showInitialTexts() {
        findViewById<TextView>(R.id.max_devices_description)!!.text = translator.translate("sg.ui.devices.max.desc")
        initActionBar(buildFont(this, "e9c1"))
        showMessage("sg.ui.account.qr.scan", buildFont(this, "e955"), null)
    }

    /**
     * When message_view is attached, a 1200 ms reveal is built whose end callback reports pairing
     * success and finishes. When it is detached, the same two calls run right after the accepted
     * message is shown, without animation.
     */
    private fun showAcceptedAndFinish() {
        findViewById<RelativeLayout>(R.id.connecting)!!.visibility = View.GONE
        val revealAnimator = if (findViewById<TextView>(R.id.message_view)!!.isAttachedToWindow) {
            createRevealAnimator(findViewById(R.id.message_view)!!, 1200)?.apply {
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        ExApplication.onPairingSuccess()
                        finish()
                    }
                })
            } ?: return
        } else null
        showMessage("sg.ui.account.qr.accept", ContextCompat.getDrawable(this, R.drawable.qr_ok), null)
        // start() returns Unit, so the run block executes only when revealAnimator is null, never
        // after starting an animation.
        revealAnimator?.start() ?: run {
            ExApplication.onPairingSuccess()
            finish()
        }
    }

    private fun showError(message: String, errorCode: String?) {
        // The connecting panel is hidden first, so the error message replaces it instead of
        // sitting beside it.
        findViewById<RelativeLayout>(R.id.connecting)!!.visibility = View.GONE
        showErrorWithAnimation(message, errorCode)
    }

    private fun requestCameraPermission() {
        Log.w(TAG, "Camera permission is not granted. Requesting permission")
        val permissions = arrayOf(Manifest.permission.CAMERA)
        ActivityCompat.requestPermissions(this, permissions, HANDLE_CAMERA_PERM)
    }

    /**
     * The text is translated together with the optional errorCode. A null icon leaves the view's
     * current end drawable untouched.
     */
    private fun showMessage(text: String?, icon: Drawable?, errorCode: String?) {
        findViewById<TextView>(R.id.message_view)!!.apply {
            this.text = translator.translateWithCode(text, errorCode)
            icon?.let { setEndDrawable(it) }
            visibility = View.VISIBLE
        }
    }

    @MainThread
    private fun showConnecting() {
        // runOnUiThread runs the block at once on the UI thread and posts it otherwise, so callers
        // from the view model callback are covered.
        runOnUiThread {
            hideMessageView()
            findViewById<RelativeLayout>(R.id.connecting)!!.visibility = View.VISIBLE
            createRevealAnimator(findViewById<RelativeLayout>(R.id.connecting)!!, ANIM_DURATION)?.start()
        }
    }

    private fun hideMessageView() {
        findViewById<TextView>(R.id.message_view)!!.visibility = View.GONE
    }

    /**
     * data is the scanned code, kept so a delete action can retry connect with it. Each call
     * installs a new layout manager and adapter, replacing the earlier list.
     */
    private fun showDeviceList(data: String, devices: DeviceList) {
        findViewById<LinearLayout>(R.id.devices_to_remove_container)!!.visibility = View.VISIBLE
        val adapterDeviceList = DeviceListAdapter(devices.devices, createDeviceClickListener(data), devices.currentDeviceId)
        findViewById<RecyclerView>(R.id.devices_list)!!.layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.devices_list)!!.adapter = adapterDeviceList
    }

    private fun createDeviceClickListener(data: String): DeviceListAdapter.OnDeviceDeleteListener {
        return object : DeviceListAdapter.OnDeviceDeleteListener {
            override fun onDeviceDeleteRequested(device: DeviceEntry) {
                // After confirmation the connecting state is reset, then connect is called again
                // with the same scanned data plus the chosen device's id.
                showRemoveConfirmation(device) {
                    viewModel.resetConnecting()
                    viewModel.connect(data, device.id) {
                        showConnecting()
                    }
                }
            }
        }
    }

    private fun showRemoveConfirmation(deviceEntry: DeviceEntry, doAfterConfirmation: () -> Unit) {
        // A device with a null name is shown with an empty string. The list container is hidden
        // only after the confirmed action has run.
        DataAccessImpl.confirmRemoveDevice(this, deviceEntry.name ?: "") { _, _ ->
            doAfterConfirmation()
            findViewById<LinearLayout>(R.id.devices_to_remove_container)!!.visibility = View.GONE
        }
    }

    @MainThread
    private fun showErrorWithAnimation(message: String, errorCode: String?) {
        showMessage(message, ContextCompat.getDrawable(this, R.drawable.ic_error_icon), errorCode)
        createRevealAnimator(findViewById(R.id.message_view)!!, ANIM_DURATION)?.start()
    }

    /**
     * Reveals from the view's centre with a final radius that reaches its corners. For example, a
     * 200×100 view gives cx=100, cy=50 and a radius of about 111.8. A detached view yields null,
     * because a circular reveal cannot start on one, and callers then skip animating.
     */
    private fun createRevealAnimator(view: View, duration: Int): Animator? {
        if (!view.isAttachedToWindow) return null

        val cx = view.width / 2
        val cy = view.height / 2
        val finalRadius = Math.hypot(cx.toDouble(), cy.toDouble()).toFloat()

        // create the animator for this view (the start radius is zero)
        val anim = ViewAnimationUtils.createCircularReveal(view, cx, cy, 0f, finalRadius)

        anim.interpolator = BounceInterpolator()

        anim.duration = duration.toLong()
        return anim
    }

    private fun observeViewModel() {
        observeAcceptedSignal()
        observeDeviceList()
        observeErrorState()
    }

    private fun observeErrorState() {
        lifecycleScope.launchWhenResumed {
            // Each error is a pair of message and error code. Once it is shown, the view model's
            // connecting state is reset.
            viewModel.onError.collect {
                showError(it.first, it.second)
                viewModel.resetConnecting()
            }
        }
    }

    private fun observeDeviceList() {
        lifecycleScope.launchWhenResumed {
            // Each event carries the scanned code and the device list, destructured and handed to
            // showDeviceList.
            viewModel.maxDeviceEvent.collect { (data, deviceList) ->
                showDeviceList(data, deviceList)
            }
        }
    }

    private fun observeAcceptedSignal() {
        lifecycleScope.launchWhenResumed {
            viewModel.pairingSuccess.collect {
                showAcceptedAndFinish()
            }
        }
    }

    /**
     * Public and also reached through ScannerCallback.onLowStorage. When no sticky low-storage
     * broadcast exists, nothing is shown. orEmpty guards the log call against a null translation.
     */
    fun showLowStorageWarning() {
        val IFILTER = IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW)
        // A non-null sticky intent means the device storage is low
        registerReceiver(null, IFILTER)
            ?.let {
                Toast.makeText(this, translator.translate("sg.ui.account.qr.low_storage"), Toast.LENGTH_LONG).show()
                Log.w(TAG, translator.translate("sg.ui.account.qr.low_storage").orEmpty())
            }
    }

    companion object {

        private const val TAG = "QRScanningActivity"

        /**
         * Request code that ties requestCameraPermission to its branch in
         * onRequestPermissionsResult.
         */
        private const val HANDLE_CAMERA_PERM = 2

        /**
         * Milliseconds for the connecting-panel and error-message reveals; the success reveal uses
         * 1200 instead.
         */
        private const val ANIM_DURATION = 100
    }
}
