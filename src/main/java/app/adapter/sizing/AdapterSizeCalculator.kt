package app.adapter.sizing

import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import app.norvator.tv.norvator.model.tvapi.AdapterImageType
import nl.wellaria.vlaanderen.R

/**
 * Sizes row items from the width a row gives them.
 */
object AdapterSizeCalculator {

    /**
     * The image height that goes with [width] for the image type's aspect ratio, truncated to
     * whole pixels. -1 when there is no width to size from.
     */
    @JvmStatic
    fun getRecommendedHeight(parent: ViewGroup, imageType: AdapterImageType, width: Int): Int {
        if (width <= 0) return -1
        val aspectRatio = ResourcesCompat.getFloat(
            parent.resources,
            if (imageType == AdapterImageType.PORTRAIT) R.dimen.verticalAspectRatio else R.dimen.horizontalAspectRatio
        )
        return (width / aspectRatio).toInt()
    }
}
