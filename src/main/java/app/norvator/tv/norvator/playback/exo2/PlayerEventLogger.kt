package app.norvator.tv.norvator.playback.exo2

import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.analytics.AnalyticsListener
import com.google.android.exoplayer2.decoder.DecoderReuseEvaluation
import com.google.android.exoplayer2.source.MediaSourceEventListener
import com.google.android.exoplayer2.util.EventLogger

/**
 * ExoPlayer's event log for the player (player, analytics and media source events), which also tells a listener each time the video format
 * in use changes (the quality indicator follows it).
 */
class PlayerEventLogger : EventLogger(TAG), Player.Listener, MediaSourceEventListener {

    private var onVideoFormatChanged: ((Format?) -> Unit)? = null

    fun setOnVideoFormatChangedListener(listener: ((Format?) -> Unit)?) {
        onVideoFormatChanged = listener
    }

    override fun onVideoInputFormatChanged(
        eventTime: AnalyticsListener.EventTime,
        format: Format,
        decoderReuseEvaluation: DecoderReuseEvaluation?
    ) {
        super.onVideoInputFormatChanged(eventTime, format, decoderReuseEvaluation)
        onVideoFormatChanged?.invoke(format)
    }

    companion object {
        private const val TAG = "PlayerEventLogger"
    }
}
