/*
 * Shrinks, fades and slides each ViewPager2 page by its offset from the center, so that side
 * posters peek in beside the centered one. The poster width (measured, or derived from page height
 * and a tablet- or phone-specific ratio) sets how far each side page is pulled toward the center.
 */
package app.cast.ui

import android.content.Context
import android.view.View
import androidx.viewpager2.widget.ViewPager2
import app.ui.isTablet
import app.util.getFloatValue
import kotlin.math.abs
import nl.wellaria.vlaanderen.R

internal class CarouselPageTransformer(private val context: Context) : ViewPager2.PageTransformer {
    private val ratio = context.resources.getFloatValue(if (context.resources.displayMetrics.isTablet()) R.dimen.viewpager_tablet_item_ratio else R.dimen.viewpager_item_ratio)

    private fun posterWidth(page: View): Int {
        // Used only when the page has no poster view.
        val defaultPosterWidth = (page.height * ratio).toInt()
        return page.findViewById<View>(R.id.poster_image_view)?.width ?: defaultPosterWidth
    }

    override fun transformPage(page: View, position: Float) {
        val posterWidth = posterWidth(page)
        val scaleFactor = 1 - abs(position) * SCALE_FACTOR
        // At position 1 with page width 1000 and poster width 400, the scale is 0.8 and translateX
        // = 500 - 400 * 0.8 * 0.25 = 420, so the page shifts 420 px left.
        val translateX = page.width / 2 - posterWidth * scaleFactor * SIDE_POSTER_VISIBILITY_FACTOR

        // Pages more than half a page off-center are raised above the rest.
        page.elevation = if (position > 0.5F || position < -0.5F) 10F else 0F
        page.translationX = -translateX * position
        page.scaleX = scaleFactor
        page.scaleY = scaleFactor

        val alphaFactor = ALPHA_FACTOR
        // Alpha is 1.3 at the center, 0.3 at position ±1, and reaches 0 only at position ±1.3.
        page.alpha = 1 - abs(position) + alphaFactor
    }

    companion object {
        private const val ALPHA_FACTOR = 0.3F
        private const val SCALE_FACTOR = 0.2F // higher number: side pages scaled down more
        private const val SIDE_POSTER_VISIBILITY_FACTOR = 0.25F // lower number: more side cards visible
    }
}
