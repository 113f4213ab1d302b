/*
 * Provider methods for the ExoPlayer building blocks: the bandwidth meter, analytics collector,
 * load control, renderers factory, track selector and track selection manager, plus a
 * connectivity-based media parameters source. The pieces depend on each other in a fixed chain.
 * createTrackSelector's output feeds createTrackController. isFlavorFeatureEnabled supplies that
 * method's shouldShowResolution flag, which carries the config value into TrackNameFormatter.
 */
package app.di.providers

import app.account.injection.StreamingManager
import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.os.SystemClock
import app.norvator.tv.norvator.playback.exo2.TrackNameFormatter
import app.download2.NorvatorBandwidthMeter as PlayerBandwidthMeter
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.LoadControl
import com.google.android.exoplayer2.analytics.AnalyticsCollector
import com.google.android.exoplayer2.analytics.DefaultAnalyticsCollector
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.upstream.DefaultAllocator
import com.google.android.exoplayer2.util.Clock
import app.config.FeatureConfig
import download.MediaParametersFactory
import app.player.tracks.StatisticAdaptiveTrackSelection
import app.player.tracks.TrackSelectionManager
import app.player3.QosTracker
import app.tracks.PreferredTrackSelector
import app.ui.MediaParametersProvider

class ExoPlayerComponentsModule {

    /**
     * Passes the time since boot in milliseconds, a clock that wall-clock changes do not move.
     */
    fun createBandwidthMeter(): PlayerBandwidthMeter =
        PlayerBandwidthMeter.getOrCreateMeter(SystemClock.elapsedRealtime())

    fun createAnalyticsCollector(): AnalyticsCollector = DefaultAnalyticsCollector(Clock.DEFAULT)

    fun getConnectivityManager(application: Application): ConnectivityManager =
        application.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    /**
     * The allocator trims its memory on reset (the true argument) and hands out 65536-byte
     * segments. Every other buffering threshold keeps the library default.
     */
    fun createLoadControl(): LoadControl = DefaultLoadControl.Builder()
        .setAllocator(DefaultAllocator(true, BUFFER_SEGMENT_SIZE))
        .build()

    /**
     * Exposed only through the MediaParametersFactory type, with MediaParametersProvider built
     * over the connectivity and streaming managers.
     */
    fun createNetworkMonitor(connectivityManager: ConnectivityManager, telroFenManager: StreamingManager): MediaParametersFactory =
        MediaParametersProvider(connectivityManager, telroFenManager)

    fun createRenderersFactory(application: Application): DefaultRenderersFactory = DefaultRenderersFactory(application)

    fun isFlavorFeatureEnabled(flavorConstants: FeatureConfig): Boolean {
        return flavorConstants.isQualityResolutionShown
    }

    /**
     * The formatter gets the app's resources and the resolution flag. The manager wraps the same
     * DefaultTrackSelector that the player is given.
     */
    fun createTrackController(
        application: Application,
        shouldShowResolution: Boolean,
        defaultTrackSelector: DefaultTrackSelector,
        trackHelper: PreferredTrackSelector
    ): TrackSelectionManager = TrackSelectionManager(
        TrackNameFormatter(application.resources, shouldShowResolution),
        trackHelper,
        defaultTrackSelector
    )

    /**
     * Adaptive track selections are made by StatisticAdaptiveTrackSelectionFactory, which receives
     * the QosTracker.
     */
    fun createTrackSelector(application: Application, statisticController: QosTracker): DefaultTrackSelector {
        return DefaultTrackSelector(
            application,
            StatisticAdaptiveTrackSelection.StatisticAdaptiveTrackSelectionFactory(statisticController)
        )
    }

    companion object {
        /** Size in bytes of each buffer segment handed out by the allocator. */
        private const val BUFFER_SEGMENT_SIZE = 65536
    }
}
