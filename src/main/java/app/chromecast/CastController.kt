/*
 * Contract for a cast controller: callers connect and disconnect session tracking, register
 * player-type listeners, supply a stream-type provider and ask which player type is active.
 */
package app.chromecast

import app.norvator.tv.norvator.ds.models.stream.PlayerTypes
import app.norvator.tv.norvator.model.tvapi.StreamType

interface CastController {

    fun setStreamTypeProvider(getStreamType: () -> StreamType?)
    fun resetStreamTypeProvider()
    fun setCastErrorRunnable(castErrorRunnable: Runnable?)
    fun release()
    fun connect()
    fun addPlayerChangeListener(listener: (PlayerTypes) -> Unit)
    fun onCastConnected()
    fun getPlayerType(): PlayerTypes
    fun onIdle()
    fun removePlayerChangeListener(listener: (PlayerTypes) -> Unit)
    fun disconnect()
}
