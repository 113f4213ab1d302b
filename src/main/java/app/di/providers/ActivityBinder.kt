/*
 * Contract with one method that takes a PlayerActivity to bind.
 */
package app.di.providers

import app.norvator.tv.norvator.player.ui.PlayerActivity

interface ActivityBinder {
    fun bindActivity(playerActivity: PlayerActivity)
}
