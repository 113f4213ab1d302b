package app.norvator.tv.norvator.model.tvapi

/**
 * Where the credits start, per kind of asset: seconds before the end.
 */
data class AssetCuePoints(
    val vod: Long,
    val catchup: Long,
    val pvr: Long,
    val epg: Long,
) {
    /** The cue point for the asset's kind; EPG for any other asset. */
    fun getCuePoint(asset: ShortAsset): Long = when (asset) {
        is ShortVod -> vod
        is ShortCatchup -> catchup
        is ShortPvr -> pvr
        else -> epg
    }
}
