/*
 * Builds a BingeWatchInfo from a response by mapping its short asset through AssetsMapper and
 * carrying over its cue point.
 */
package app.norvator.tv.norvator.model.tvapi.mapper

import app.norvator.tv.norvator.model.tvapi.response.BingeWatchInfo
import app.norvator.tv.norvator.model.tvapi.response.BingeWatchInfoResponse
import app.norvator.tv.norvator.model.tvapi.response.CuePoint

object BingeWatchInfoMapper : Mapper<BingeWatchInfoResponse, BingeWatchInfo> {

    override fun map(source: BingeWatchInfoResponse): BingeWatchInfo = source.run {
        // A null cue point becomes CuePoint("", 0L), so the result never holds a null cue point;
        // the last two arguments are always null.
        BingeWatchInfo(
            AssetsMapper.mapShortAsset(shortAssetResponse),
            cuePoint ?: CuePoint("", 0L),
            null,
            null,
        )
    }
}
