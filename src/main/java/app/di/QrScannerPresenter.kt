/*
 * Sets up back-camera QR scanning for a screen driven by lifecycle callbacks. createView builds a
 * detector that accepts only QR codes and forwards each code's raw value to the callback. It then
 * wraps that detector in a camera source stored in cameraSource. onResume starts that source
 * inside the given preview, while the other lifecycle methods do nothing. createView must run
 * before onResume, because startCameraSource does nothing while cameraSource is null.
 */
package app.di

import android.app.Activity
import android.hardware.Camera
import android.util.Log
import android.view.View
import app.pairing.injection.ActivityLifecycleView
import app.norvator.tv.norvator.login.qr.QRScanningActivity
import app.norvator.tv.norvator.login.qr.ui.CameraNotFoundException
import app.norvator.tv.norvator.login.qr.ui.CameraSourcePreview
import app.norvator.tv.norvator.login.qr.ui.GraphicOverlay
import app.util.isGooglePlayServicesAvailable
import com.google.android.gms.vision.MultiProcessor
import com.google.android.gms.vision.barcode.Barcode
import com.google.android.gms.vision.barcode.BarcodeDetector
import java.io.IOException
import com.google.android.gms.vision.CameraSource
import barcode.BarcodeGraphic
import barcode.BarcodeTrackerFactory

class QrScannerPresenter(
    private val preview: CameraSourcePreview,
    private val graphicOverlay: GraphicOverlay<BarcodeGraphic>,
    private val callback: QRScanningActivity.ScannerCallback
) : ActivityLifecycleView {
    private var cameraSource: CameraSource? = null

    override fun createView(activity: Activity): View? {
        // Returning here leaves cameraSource null, so every later onResume starts nothing.
        if (!activity.isGooglePlayServicesAvailable()) return null
        val detector = BarcodeDetector.Builder(activity.applicationContext)
            .setBarcodeFormats(Barcode.QR_CODE)
            .build()

        // MultiProcessor asks the factory for one tracker per barcode it follows, so several codes
        // in view each get their own tracker.
        detector.setProcessor(
            MultiProcessor.Builder(BarcodeTrackerFactory(graphicOverlay) {
                callback.onCodeScanned(
                    it.rawValue
                )
            }).build()
        )

        // isOperational is false while the detector's native parts are not yet available. The
        // camera source is still built below, so setup continues either way and only the callback
        // is told.
        if (!detector.isOperational) {
            Log.w(TAG, "Detector dependencies are not yet available.")
            callback.onLowStorage()
        }

        // 1600x1024 and 15 fps are requests; CameraSource picks the closest preview size and rate
        // the camera supports.
        cameraSource = CameraSource.Builder(activity.applicationContext, detector)
            .setFacing(Camera.CameraInfo.CAMERA_FACING_BACK)
            .setRequestedPreviewSize(1600, 1024)
            .setRequestedFps(15.0f)
            .setAutoFocusEnabled(true)
            .build()

        // Both return paths give null; the picture is shown by the CameraSourcePreview passed into
        // the constructor, not by a view made here.
        return null
    }

    override fun onResume() {
        startCameraSource()
    }

    override fun onStop() {}
    override fun onPause() {}
    override fun onStart() {}
    override fun onDestroy() {}

    /**
     * On IOException the source is released and cleared, so later resumes don't retry it. On
     * CameraNotFoundException the source is kept and a toast is shown, so the next onResume tries
     * again.
     */
    private fun startCameraSource() {
        cameraSource?.let { source ->
            try {
                preview.start(source, graphicOverlay)
            } catch (e: IOException) {
                Log.e(TAG, "Unable to start camera source.", e)
                cameraSource?.release()
                cameraSource = null
            } catch (e: CameraNotFoundException) {
                Log.e(TAG, "Unable to start camera source.", e)
                callback.showTranslatedToast("sg.ui.account.qr.camera.not_found")
            }
        }
    }

    companion object {
        private const val TAG = "QRScanningActivity"
    }
}
