/*
 * Declares the callbacks a player reports to its host. They cover preparation, the chosen starting
 * point and play state, asset lists and updates, track changes, errors, control visibility, the
 * end of playback, and cast selection or disconnection.
 */
package player

import app.norvator.tv.norvator.ds.models.listeners.RequestActions
import app.norvator.tv.norvator.model.player.PlayerStartingPoint
import app.norvator.tv.norvator.model.tvapi.CastAsset
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.response.GenericErrorResponse

interface PlaybackListener {
    fun onPlayerPrepared()
    fun onStartingPointSelected(startingPoint: PlayerStartingPoint)
    fun onPlayingChanged(isPlaying: Boolean)
    fun onRequestAction(requestActions: RequestActions)
    fun onAssetListLoaded(castAsset: CastAsset, complexAssetList: ArrayList<CastAsset>)
    fun onActiveTracksChanged(activeTracksIds: LongArray)
    fun onAssetError(asset: ShortAsset, response: GenericErrorResponse?)
    fun onShowControls(shouldShow: Boolean)
    fun onPlaybackFinished()
    fun onCastAssetSelected(castAsset: CastAsset)
    fun onCastDisconnected()
    /**
     * Callers that omit updateAsset pass true; Kotlin does not let overriding implementations
     * declare a different default.
     */
    fun updateUIWithoutViewPager(castAsset: CastAsset, updateAsset: Boolean = true)
    fun onComplexAssetUpdated(castAsset: CastAsset, complexAssetList: ArrayList<CastAsset>)
    fun onAssetUpdated(castAsset: CastAsset)
}
