/*
 * Works out how many images fit across a row and, from that count, each image's width and height
 * in pixels. scaleFor picks an items-per-row count from the render type, the screen width
 * converted to dp and whether the images are landscape. getImageWidth spreads the screen width,
 * minus margins, over that count, and getImageHeight divides the width by an aspect ratio read
 * from resources. Text and Banner rows count as one item and get a height of zero.
 */
package adapterimage

import android.content.Context
import androidx.core.content.res.ResourcesCompat
import app.norvator.tv.norvator.model.tvapi.AdapterImageType
import app.norvator.tv.norvator.model.tvapi.RenderType
import app.util.space
import app.util.getSpaceDouble
import app.util2.DateTimeUtils.pxToDpInt
import nl.wellaria.vlaanderen.R

/**
 * screenWidth is in pixels and defaults to the display width; every band lookup converts it to dp
 * first.
 */
class AdapterImageSizer(
    val adapterImageType: AdapterImageType,
    private val context: Context,
    val renderType: RenderType = RenderType.Regular,
    private val screenWidth: Int = context.resources.displayMetrics.widthPixels
) {

    companion object {
        // Number of items per row for regular rows, by screen width in dp
        fun regularScale(screenWidth: Int, adapterImageType: AdapterImageType): Float {
            // Bands are half-open, so 960 dp falls in the third band: 4 landscape items or 6
            // otherwise. Any type other than LANDSCAPE takes the larger count, and widths of 1920
            // dp or more reach the else branch.
            val screenWidthDp = pxToDpInt(screenWidth)
            return when (screenWidthDp) {
                in 0 until 700 -> {
                    if (adapterImageType == AdapterImageType.LANDSCAPE) {
                        2.0f
                    } else {
                        3f
                    }
                }
                in 700 until 960 -> {
                    if (adapterImageType == AdapterImageType.LANDSCAPE) {
                        3f
                    } else {
                        5f
                    }
                }
                in 960 until 1220 -> {
                    if (adapterImageType == AdapterImageType.LANDSCAPE) {
                        4f
                    } else {
                        6f
                    }
                }
                in 1220 until 1600 -> {
                    if (adapterImageType == AdapterImageType.LANDSCAPE) {
                        5f
                    } else {
                        7f
                    }
                }
                in 1600 until 1920 -> {
                    if (adapterImageType == AdapterImageType.LANDSCAPE) {
                        6f
                    } else {
                        9f
                    }
                }
                else -> {
                    if (adapterImageType == AdapterImageType.LANDSCAPE) {
                        7f
                    } else {
                        11f
                    }
                }
            }
        }
    }

    /**
     * The when has no else branch, so a new RenderType value needs its own branch here; the
     * parameter lets a caller ask about a type other than the one the sizer was built with.
     */
    fun scaleFor(renderType: RenderType = this.renderType): Float {
        return when (renderType) {
            RenderType.Banner, RenderType.Text -> 1f
            RenderType.Regular, RenderType.Icon, RenderType.Ranking -> regularScale(
                screenWidth,
                adapterImageType
            )
            RenderType.HighLight -> highlightScale()
            RenderType.Spotlight -> spotlightScale()
            RenderType.TvGuide -> tvGuideScale()
        }
    }

    /**
     * Highlight rows hold fewer items than regular rows at every width; landscape stays at 3 from
     * 960 up to 1920 dp.
     */
    private fun highlightScale(): Float {
        val screenWidthDp = pxToDpInt(screenWidth)
        return when (screenWidthDp) {
            in 0 until 700 -> {
                if (adapterImageType == AdapterImageType.LANDSCAPE) {
                    1f
                } else {
                    2f
                }
            }
            in 700 until 960 -> {
                if (adapterImageType == AdapterImageType.LANDSCAPE) {
                    2f
                } else {
                    3f
                }
            }
            in 960 until 1220 -> {
                if (adapterImageType == AdapterImageType.LANDSCAPE) {
                    3f
                } else {
                    4f
                }
            }
            in 1220 until 1600 -> {
                if (adapterImageType == AdapterImageType.LANDSCAPE) {
                    3f
                } else {
                    5f
                }
            }
            in 1600 until 1920 -> {
                if (adapterImageType == AdapterImageType.LANDSCAPE) {
                    3f
                } else {
                    6f
                }
            }
            else -> {
                if (adapterImageType == AdapterImageType.LANDSCAPE) {
                    4f
                } else {
                    7f
                }
            }
        }
    }

    /**
     * One item below 700 dp, two from 700 up to 1920 dp, three beyond that.
     */
    private fun spotlightScale(): Float {
        val screenWidthDp = pxToDpInt(screenWidth)
        return when (screenWidthDp) {
            in 0 until 700 -> 1f
            in 700 until 960, in 960 until 1220, in 1220 until 1600, in 1600 until 1920 -> 2f
            else -> 3f
        }
    }

    private fun tvGuideScale(): Float {
        // On phones the TV guide row holds 2.5 items with no margins, so a 1080 px screen gives
        // 1080 / 2.5 = 432 px per image.
        return if (context.resources.getBoolean(R.bool.is_tablet)) {
            regularScale(
                screenWidth,
                adapterImageType
            )
        } else {
            2.5f
        }
    }

    fun getImageHeight(): Int {
        // Returns before the aspect ratio is read.
        if (renderType == RenderType.Text || renderType == RenderType.Banner) return 0

        val aspectRatio = ResourcesCompat.getFloat(
            context.resources,
            if (adapterImageType == AdapterImageType.PORTRAIT) R.dimen.verticalAspectRatio else R.dimen.horizontalAspectRatio
        )

        // Uses the constructor's render type. With a width of 400 px and an aspect ratio of 2, the
        // height is 200 px.
        return (getImageWidth(renderType) / aspectRatio).toInt()
    }

    fun getImageWidth(renderType: RenderType = this.renderType): Int {
        val imageCount = scaleFor(renderType)

        //first and last item has only one margin
        val imageCountDiff = imageCount - 1
        // For example, with 4 items, a space of 16 px and a double space of 32 px: 16 * 3 + 32 * 2
        // = 112, and (1920 - 112) / 4 = 452 px. The toInt call truncates any fraction.
        val totalMargin = startMargin(renderType) * imageCountDiff + endMargin(renderType) * 2
        return ((screenWidth - totalMargin) / imageCount).toInt()
    }

    /**
     * The TV guide gets zero margins on both sides, so its width is just the screen width divided
     * by its count.
     */
    private fun startMargin(renderType: RenderType) =
        if (renderType == RenderType.TvGuide) 0 else context.space()

    private fun endMargin(renderType: RenderType) =
        if (renderType == RenderType.TvGuide) 0 else getSpaceDouble(context)

}
