/*
 * Shows a Google Vision CameraSource in a SurfaceView that fills this view group. The camera
 * starts only once start() has supplied a source and the surface exists. Because startIfReady() is
 * tried from start(), surfaceCreated and every onLayout, whichever comes last starts it.
 */
package app.norvator.tv.norvator.login.qr.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.util.AttributeSet
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.ViewGroup
import com.google.android.gms.vision.CameraSource
import java.io.IOException

/**
 * Shows the picture of a camera source and tells the graphic overlay the size of that picture.
 * The camera starts once both the source is given and the surface exists.
 */
class CameraSourcePreview @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ViewGroup(context, attrs) {

    private val surfaceView = SurfaceView(context)
    /**
     * Set by start() and cleared once the camera has started, so later surface or layout callbacks
     * don't start it again.
     */
    private var startRequested = false
    /**
     * Tracks the surface's lifetime, since the camera can only be started into a surface that
     * exists.
     */
    private var surfaceAvailable = false
    private var cameraSource: CameraSource? = null
    private var overlay: GraphicOverlay<*>? = null

    init {
        surfaceView.holder.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceCreated(holder: SurfaceHolder) {
                surfaceAvailable = true
                // An IOException can't leave the surface callback, so it is only printed.
                try {
                    startIfReady()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }

            override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

            override fun surfaceDestroyed(holder: SurfaceHolder) {
                surfaceAvailable = false
            }
        })
        addView(surfaceView)
    }

    /** Starts the camera into this preview; the overlay learns the picture size. */
    @Throws(IOException::class, CameraNotFoundException::class)
    fun start(cameraSource: CameraSource?, overlay: GraphicOverlay<*>?) {
        // With a null source, any source still held is stopped before the fields are overwritten
        // below.
        if (cameraSource == null) {
            stop()
        }
        // This is checked on every call, even with a null source, so a device with no camera
        // always gets CameraNotFoundException here.
        if (!context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            throw CameraNotFoundException()
        }
        this.overlay = overlay
        this.cameraSource = cameraSource
        if (cameraSource != null) {
            startRequested = true
            startIfReady()
        }
    }

    fun stop() {
        cameraSource?.stop()
    }

    fun release() {
        cameraSource?.release()
        cameraSource = null
    }

    @SuppressLint("MissingPermission")
    private fun startIfReady() {
        // start() with null leaves this field null, so nothing starts.
        val source = cameraSource ?: return
        if (startRequested && surfaceAvailable) {
            source.start(surfaceView.holder)
            overlay?.let { overlay ->
                val size = source.previewSize
                if (size != null) {
                    // For example, a 1280x720 preview gives setCameraInfo(720, 1280, facing).
                    val min = minOf(size.width, size.height)
                    val max = maxOf(size.width, size.height)
                    // The preview is shown upright, so its longer side is the height.
                    overlay.setCameraInfo(min, max, source.cameraFacing)
                    overlay.clear()
                }
            }
            // This is reached only if source.start did not throw; otherwise the flag stays set and
            // the next callback tries again.
            startRequested = false
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        for (i in 0 until childCount) {
            // Every child, which here is only the surface, gets the full size of this view.
            getChildAt(i).layout(0, 0, right - left, bottom - top)
        }
        try {
            startIfReady()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }
}
