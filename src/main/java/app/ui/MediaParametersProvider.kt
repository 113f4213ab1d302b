/*
 * Builds the media parameters request sent for playback. It holds the player's name, version,
 * supported media types and DRM schemes from the stream config, a telroFen flag and the current
 * connection type.
 */
package app.ui

import android.net.ConnectivityManager
import app.norvator.tv.norvator.ds.network.NetworkReceiver
import app.norvator.tv.norvator.model.player.PlayerCapabilities
import app.norvator.tv.norvator.model.player.PlayerInfo
import app.norvator.tv.norvator.model.player.requests.MediaParametersRequest
import app.player.countdown.StreamConfig
import download.MediaParametersFactory
import app.account.injection.StreamingManager

class MediaParametersProvider internal constructor(
    private val connectivityManager: ConnectivityManager,
  private val telroFenManager: StreamingManager
) : MediaParametersFactory {

  override fun createParameters() = MediaParametersRequest(
      PlayerInfo(
          playerName = StreamConfig.getPlayerName(),
          playerVersion = StreamConfig.getPlayerVersion(),
          capabilities = PlayerCapabilities(
                  mediaTypes = StreamConfig.getSupportedFormats(),
                  drmSystems = StreamConfig.getSupportedDrmSchemes(),
              telroFen = telroFenManager.isInitialized2()
          )
      ),
    connectionType = NetworkReceiver.getConnectionType(connectivityManager).name
  )
}
