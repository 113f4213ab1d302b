/*
 * Maps next-assets data to binge-watch info built from the first asset with an empty cue at time
 * 0, or to null when there are no assets.
 */
package app.di.player

import app.norvator.tv.norvator.model.tvapi.NextAssetsModel
import app.norvator.tv.norvator.model.tvapi.response.BingeWatchInfo
import app.norvator.tv.norvator.model.tvapi.response.CuePoint

fun NextAssetsModel.toBingeWatchInfo(): BingeWatchInfo? {
    val asset = assets.firstOrNull() ?: return null
    return BingeWatchInfo(asset, CuePoint(cueName = "", cueTime = 0), playlist, this)
}
