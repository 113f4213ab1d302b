/*
 * Three quality tiers, each pairing a fixed type label with a numeric quality supplied by the
 * caller.
 */
package app.download

sealed class DownloadQuality(val type: String, val quality: Int) {
    class MinimumQuality(quality: Int) : DownloadQuality("minimum", quality)
    class MediumQuality(quality: Int) : DownloadQuality("medium", quality)
    class MaximumQuality(quality: Int) : DownloadQuality("maximum", quality)
}
