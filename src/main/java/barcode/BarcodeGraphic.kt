package barcode

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import app.norvator.tv.norvator.login.qr.ui.GraphicOverlay
import com.google.android.gms.vision.barcode.Barcode

/**
 * Graphic instance for rendering barcode position and size within an associated graphic
 * overlay view.
 */
class BarcodeGraphic(overlay: GraphicOverlay<*>?) : GraphicOverlay.Graphic(overlay) {

    private val mRectPaint: Paint
    /**
     * Volatile because setBarcode and draw may run on different threads. draw copies the field
     * once, so a concurrent update cannot change the barcode mid-draw.
     */
    @Volatile
    private var mBarcode: Barcode? = null
    private var id = 0

    init {
        // The index is shared by every instance and advanced before use. Successive graphics cycle
        // cyan, blue, green, starting from cyan because the index moves from 0 to 1 first.
        mCurrentColorIndex = (mCurrentColorIndex + 1) % COLOR_CHOICES.size
        val selectedColor = COLOR_CHOICES[mCurrentColorIndex]

        mRectPaint = Paint()
        mRectPaint.color = selectedColor
        mRectPaint.style = Paint.Style.STROKE
        mRectPaint.strokeWidth = 4.0f

        Paint().apply {
            color = selectedColor
            textSize = 36.0f
        }
    }

    /**
     * Updates the barcode instance from the detection of the most recent frame and triggers a
     * redraw.
     */
    fun setBarcode(barcode: Barcode?) {
        mBarcode = barcode
        postInvalidate()
    }


    /**
     * Draws the bounding box of the barcode on the supplied canvas.
     */
    override fun draw(canvas: Canvas) {
        val barcode = mBarcode ?: return

        // Draws the bounding box around the barcode.
        val rect = RectF(barcode.getBoundingBox())
        // Horizontal edges go through translateX and vertical edges through translateY. Swapping
        // them would distort the box.
        rect.left = translateX(rect.left)
        rect.top = translateY(rect.top)
        rect.right = translateX(rect.right)
        rect.bottom = translateY(rect.bottom)
        canvas.drawRect(rect, mRectPaint)

    }

    fun setId(id : Int){
        this.id = id
    }

    companion object {

        private var mCurrentColorIndex = 0
        private val COLOR_CHOICES = intArrayOf(Color.BLUE, Color.CYAN, Color.GREEN)
    }
}
