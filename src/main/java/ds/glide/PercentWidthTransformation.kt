package ds.glide

import android.graphics.Bitmap
import android.graphics.Canvas
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.nio.ByteBuffer
import java.nio.charset.Charset
import java.security.MessageDigest

/**
 * Resize transformation: the image is scaled to a width of outWidth * percentOfWidth, keeping its
 * aspect ratio, and drawn centered on a bitmap of the output size.
 */
class PercentWidthTransformation(private val percentOfWidth: Float): BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        // A 400x200 source (ratio 2) with outWidth 300 and percent 0.5 becomes 150x75, centered on
        // an outWidth x outHeight bitmap. The uncovered area stays transparent. A scaled height
        // above outHeight is cropped equally at top and bottom.
        val originalAspectRatio = toTransform.width / toTransform.height.toFloat()
        val width = outWidth * percentOfWidth
        val height = width / originalAspectRatio
        val scaledBitmap = Bitmap.createScaledBitmap(toTransform, width.toInt(), height.toInt(), true)
        val resultBmp = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
        val canvas = Canvas(resultBmp)
        canvas.drawBitmap(scaledBitmap, (outWidth - scaledBitmap.width) / 2f, (outHeight - scaledBitmap.height) / 2f, null)
        return resultBmp

    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // The percent is stored as its full float bytes, so each distinct value has its own cache
        // key.
        val amount = ByteBuffer.allocate(4).putFloat(percentOfWidth).array()
        val data = ByteArray(ID_BYTES.size + amount.size)
        var index = 0
        ID_BYTES.forEach { data[index++] = it }
        amount.forEach { data[index++] = it }
        messageDigest.update(data)
    }

    companion object {
        private const val ID = "app.acmestream.tv.acmestream.ds.glide.PercentWidthTransformation"
        private val ID_BYTES = ID.toByteArray(Charset.forName("UTF-8"))
    }
}
