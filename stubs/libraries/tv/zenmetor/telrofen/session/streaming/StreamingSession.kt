// Stand-in for a TelroFen streaming session (see tv/zenmetor/telrofen/TelroFen.kt): it keeps what
// the app sets and hands back the URL it is given.
package tv.zenmetor.telrofen.session.streaming

import com.google.android.exoplayer2.ExoPlayer
import tv.zenmetor.telrofen.ad.AdManager

/**
 * Stopping clears the player and the advertising flag but keeps the custom parameters and the ad
 * events listener.
 */
class StreamingSession {
    class URLResult(val url: String?, val isError: Boolean)

    var player: ExoPlayer? = null
        private set
    val listener: Any? = null
    val customParameters = mutableMapOf<String, String>()
    var isAdvertisingActive = false
        private set
    private var adEventsListener: AdManager.AdEventsListener? = null

    fun attachPlayer(player: ExoPlayer) {
        this.player = player
    }

    fun setCustomParameter(name: String, value: String) {
        customParameters[name] = value
    }

    fun activateAdvertising() {
        isAdvertisingActive = true
    }

    fun adUserInteraction(interaction: String) {}

    fun setAdEventsListener(listener: AdManager.AdEventsListener) {
        adEventsListener = listener
    }

    fun getURL(url: String): URLResult = URLResult(url, false)

    fun stopStreamingSession() {
        player = null
        isAdvertisingActive = false
    }
}
