/*
 * Reports a newly chosen guide asset, flagged when it restarts.
 */
package app.player

import app.norvator.tv.norvator.model.tvapi.ShortAsset

interface EpgListener {
    fun onEpgChanged(epg: ShortAsset, isRestart: Boolean = false)
}
