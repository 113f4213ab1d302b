/*
 * Builds an application-wide ExoPlayer from components passed in by the caller, with the
 * Application as context and a DefaultMediaSourceFactory created on each call.
 */
package app.di.providers

import android.app.Application
import app.download2.NorvatorBandwidthMeter as PlayerBandwidthMeter
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.LoadControl
import com.google.android.exoplayer2.analytics.AnalyticsCollector
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector

class ApplicationPlayerFactory {

    fun createExoPlayer(
        application: Application,
        bandwidthMeter: PlayerBandwidthMeter,
        renderersFactory: DefaultRenderersFactory,
        defaultTrackSelector: DefaultTrackSelector,
        loadControl: LoadControl,
        analyticsCollector: AnalyticsCollector
    ): ExoPlayer {
        // The arguments follow the builder constructor's order: context, renderers factory, media
        // source factory, track selector, load control, bandwidth meter and analytics collector. A
        // builder can be built only once, so each call makes a new builder.
        return ExoPlayer.Builder(
            application,
            renderersFactory,
            DefaultMediaSourceFactory(application),
            defaultTrackSelector,
            loadControl,
            bandwidthMeter,
            analyticsCollector
        ).build()
    }

    companion object
}
