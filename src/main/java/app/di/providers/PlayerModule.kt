/*
 * Wires the player for one activity. createPlayer builds the ExoPlayer with the activity as
 * context and attaches a LiveOffsetSeekListener, then createPlaybackController builds
 * PlayerController2 around that player. TrackSelectionHolder is the shared link:
 * createTrackProvider wraps a TrackSelectionManager, and both later methods read its
 * trackSelector. Given the same holder, the player and the controller therefore use one selector
 * instance.
 */
package app.di.providers

import android.net.ConnectivityManager
import app.norvator.tv.norvator.model.player.AssetMediaUrl
import app.norvator.tv.norvator.model.tvapi.AssetCuePoints
import app.norvator.tv.norvator.player.ui.PlayerActivity
import app.norvator.tv.norvator.playback.exo2.TrackSelectionHolder
import app.download2.NorvatorBandwidthMeter as PlayerBandwidthMeter
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.LoadControl
import com.google.android.exoplayer2.analytics.AnalyticsCollector
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import kotlinx.coroutines.CoroutineScope as TaskScope
import app.controllers.BouquetNotifier
import app.prefs2.UserPreferences
import app.player.countdown.StopMarkerController
import app.util3.DebugInfoAdapter
import kotlinx.coroutines.flow.StateFlow
import app.player2.PlayerController as PlaybackController
import app.player2.PlayerController2
import app.player.tracks.TrackSelectionManager
import app.player3.PlayerStatsTracker
import app.player3.QosTracker
import app.norvator.tv.norvator.ExApplication

/**
 * The constructor's activity is the ExoPlayer's context and also PlayerController2's timer
 * listener.
 */
class PlayerModule(private val playerActivity: PlayerActivity) {

    /**
     * The listener reads mediaUrl.value on each timeline change rather than at creation, so the
     * flow may be filled after the player exists.
     */
    fun createPlayer(
        bandwidthMeter: PlayerBandwidthMeter,
        renderersFactory: DefaultRenderersFactory,
        trackProvider: TrackSelectionHolder,
        loadControl: LoadControl,
        analyticsCollector: AnalyticsCollector,
        mediaUrl: StateFlow<AssetMediaUrl?>
    ): ExoPlayer = ExoPlayer.Builder(
        playerActivity,
        renderersFactory,
        DefaultMediaSourceFactory(playerActivity),
        trackProvider.trackSelector,
        loadControl,
        bandwidthMeter,
        analyticsCollector
    )
        .build().also { exo ->
            exo.addListener(LiveOffsetSeekListener(exo, mediaUrl))
        }

    /**
     * The analytics tracker comes from the application component, not from a parameter, so it
     * must be set up before this runs.
     */
    fun createPlaybackController(
        player: ExoPlayer,
        bandwidthMeter: PlayerBandwidthMeter,
        stopMarkerController: StopMarkerController,
        msqBouquetController: BouquetNotifier,
        scope: TaskScope,
        assetCuePoints: AssetCuePoints,
        statsController: QosTracker,
        playbackStatistics: PlayerStatsTracker,
        sharedPrefs: UserPreferences,
        debugViewAdapter: DebugInfoAdapter,
        connectivityManager: ConnectivityManager,
        trackProvider: TrackSelectionHolder
    ): PlaybackController = PlayerController2(
        player = player,
        bandwidthMeter = bandwidthMeter,
        trackSelector = trackProvider.trackSelector,
        stopMarkerController = stopMarkerController,
        msqBouquetController = msqBouquetController,
        scope = scope,
        assetCuePoints = assetCuePoints,
        playerTimerListener = playerActivity,
        statisticsController = statsController,
        analytics = ExApplication.analyticsTracker,
        playbackStatistics = playbackStatistics,
        sharedPrefs = sharedPrefs,
        connectivityManager = connectivityManager,
        debugViewAdapter = debugViewAdapter,
        trackSelectionController = trackProvider.trackSelectionController
    )

    /**
     * Only wraps the manager; the holder's trackSelector and trackSelectionController are read by
     * the two methods above.
     */
    fun createTrackProvider(trackSelectionController: TrackSelectionManager): TrackSelectionHolder {
        return TrackSelectionHolder(trackSelectionController)
    }

    companion object
}
