package app.norvator.tv.norvator.login.qr.ui

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View
import com.google.android.gms.vision.CameraSource

/**
 * A view over the camera preview that draws the graphics of the detected items. Graphics work in
 * the coordinates of the camera preview; the overlay scales them to its own size and mirrors them
 * for the front camera.
 */
class GraphicOverlay<T : GraphicOverlay.Graphic> @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    private val lock = Any()
    private var previewWidth = 0
    private var previewHeight = 0
    private var widthScaleFactor = 1.0f
    private var heightScaleFactor = 1.0f
    private var facing = CameraSource.CAMERA_FACING_BACK
    private val graphics = HashSet<T>()

    /** One item drawn on the overlay. */
    abstract class Graphic(private val overlay: GraphicOverlay<*>?) {
        abstract fun draw(canvas: Canvas)

        /** A horizontal size in preview coordinates, in view pixels. */
        fun scaleX(horizontal: Float): Float = horizontal * (overlay?.widthScaleFactor ?: 1.0f)

        /** A vertical size in preview coordinates, in view pixels. */
        fun scaleY(vertical: Float): Float = vertical * (overlay?.heightScaleFactor ?: 1.0f)

        /** An x position in preview coordinates, in view coordinates. */
        fun translateX(x: Float): Float {
            val overlay = overlay ?: return x
            return if (overlay.facing == CameraSource.CAMERA_FACING_FRONT) overlay.width - scaleX(x) else scaleX(x)
        }

        /** A y position in preview coordinates, in view coordinates. */
        fun translateY(y: Float): Float = scaleY(y)

        fun postInvalidate() {
            overlay?.postInvalidate()
        }
    }

    fun clear() {
        synchronized(lock) { graphics.clear() }
        postInvalidate()
    }

    fun add(graphic: T) {
        synchronized(lock) { graphics.add(graphic) }
        postInvalidate()
    }

    fun remove(graphic: T) {
        synchronized(lock) { graphics.remove(graphic) }
        postInvalidate()
    }

    /** The size of the camera preview and which camera it comes from. */
    fun setCameraInfo(previewWidth: Int, previewHeight: Int, facing: Int) {
        synchronized(lock) {
            this.previewWidth = previewWidth
            this.previewHeight = previewHeight
            this.facing = facing
        }
        postInvalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        synchronized(lock) {
            if (previewWidth != 0 && previewHeight != 0) {
                widthScaleFactor = width.toFloat() / previewWidth
                heightScaleFactor = height.toFloat() / previewHeight
            }
            graphics.forEach { it.draw(canvas) }
        }
    }
}
