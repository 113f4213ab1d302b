package app.player.countdown

import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import app.download2.NorvatorBandwidthMeter
import app.download3.SubtitlesFromBytesSource
import app.norvator.tv.norvator.model.player.SubtitleType
import app.norvator.tv.norvator.model.player.TvApiSubtitles
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager
import com.google.android.exoplayer2.drm.DrmSessionManager
import com.google.android.exoplayer2.drm.ExoMediaDrm
import com.google.android.exoplayer2.drm.FrameworkMediaDrm
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback
import com.google.android.exoplayer2.drm.UnsupportedDrmException
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.MergingMediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.SingleSampleMediaSource
import com.google.android.exoplayer2.source.dash.DashMediaSource
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSource
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import com.google.android.exoplayer2.util.MimeTypes
import com.google.android.exoplayer2.util.Util
import kotlinx.coroutines.withContext
import nl.wellaria.vlaanderen.R
import kotlinx.coroutines.Dispatchers
import tv.norvator.download_to_go.exoplayer.model.Subtitle
import java.util.UUID

/**
 * Creates media sources for ExoPlayer from stream URLs, MIME types, DRM config, and subtitles.
 * Handles HLS, DASH, and progressive streams with optional DRM and subtitle merging.
 */
object MediaSourceFactory {

    /** Video type IDs for HLS, DASH, and unspecified streams */
    private const val VIDEO_TYPE_HLS = 1
    /**
     * getVideoType maps any media type other than "HLS" or "DASH" to VIDEO_TYPE_UNSPECIFIED, and
     * createMediaSource2 then builds a progressive source.
     */
    private const val VIDEO_TYPE_DASH = 16
    private const val VIDEO_TYPE_UNSPECIFIED = 2

    /** MIME types for stream formats */
    private const val MIME_TYPE_HLS = "application/x-mpegURL"
    private const val MIME_TYPE_DASH = "application/dash+xml"

    /**
     * Used when the Widevine scheme cannot be created, so the DASH source still gets a manager and
     * encrypted content cannot be decrypted.
     */
    private val dummySessionManager: DrmSessionManager = DrmSessionManager.getDummyDrmSessionManager()

    /**
     * Configures DRM with an HTTP license callback and optional security-level override (L3).
     */
    private fun buildDrmSessionManager(
        uuid: UUID,
        licenseUrl: String,
        bandwidthMeter: NorvatorBandwidthMeter,
        userAgent: String,
        shouldUseL3Workaround: Boolean
    ): DrmSessionManager {
        // License requests use the same user agent and report their transfers to bandwidthMeter.
        val httpDataSourceFactory = createHttpDataSourceFactory(bandwidthMeter, userAgent)
        val drmCallback = HttpMediaDrmCallback(licenseUrl, httpDataSourceFactory)

        // Throws UnsupportedDrmException when the scheme is not available;
        // createDrmSessionManagerAsync catches it.
        val mediaDrm = FrameworkMediaDrm.newInstance(uuid)
        // Set on the MediaDrm before the manager opens any session, so every session uses the
        // forced level.
        if (shouldUseL3Workaround) mediaDrm.setPropertyString("securityLevel", "L3")
        // The manager takes this instance on first use and releases it when the manager is released;
        // a later prepare gets a fresh instance with the same security level.
        var unclaimedDrm: FrameworkMediaDrm? = mediaDrm
        return DefaultDrmSessionManager.Builder()
            .setUuidAndExoMediaDrmProvider(uuid, ExoMediaDrm.Provider { id ->
                unclaimedDrm?.also { unclaimedDrm = null } ?: FrameworkMediaDrm.newInstance(id).also {
                    if (shouldUseL3Workaround) it.setPropertyString("securityLevel", "L3")
                }
            })
            .setMultiSession(true)
            .build(drmCallback)
    }

    /**
     * Builds an HTTP data source factory with the given user agent and bandwidth tracking.
     */
    private fun createHttpDataSourceFactory(bandwidthMeter: NorvatorBandwidthMeter, userAgent: String): HttpDataSource.Factory {
        // The listener sits on the HTTP factory itself, so HTTP transfers are measured even when
        // createDataSourceFactory is called with useBandwidthMeter false.
        return DefaultHttpDataSource.Factory()
            .setUserAgent(userAgent)
            .setTransferListener(bandwidthMeter)
    }

    /**
     * Loads a subtitle media source from raw subtitle data.
     */
    private fun createSubtitleFromData(data: Subtitle): SingleSampleMediaSource {
        // Every in-memory subtitle is declared SubRip, whatever format its bytes are in.
        val subtitleConfiguration = MediaItem.SubtitleConfiguration.Builder(Uri.parse(""))
            .setMimeType(MimeTypes.APPLICATION_SUBRIP)
            .setLanguage(data.language)
            .build()

        // Duration is left unknown; the subtitle sample is read from data.bytes.
        return SingleSampleMediaSource.Factory(SubtitlesFromBytesSource(data.bytes))
            .createMediaSource(subtitleConfiguration, C.TIME_UNSET)
    }

    /**
     * Loads a subtitle media source from a URL.
     */
    private fun createSubtitleFromUrl(sub: TvApiSubtitles, mediaDataSourceFactory: DataSource.Factory): SingleSampleMediaSource {
        val uri = Uri.parse(sub.url)

        val subtitleConfiguration = MediaItem.SubtitleConfiguration.Builder(uri)
            .setMimeType(getSubtitleMimeType(sub))
            .setLanguage(sub.language)
            .build()

        // Subtitles load through the media factory, so they share its user agent and bandwidth
        // tracking.
        return SingleSampleMediaSource.Factory(mediaDataSourceFactory)
            .createMediaSource(subtitleConfiguration, C.TIME_UNSET)
    }

    /**
     * Creates a DrmSessionManager in a separate coroutine context, falling back to the dummy manager
     * when the DRM scheme is unsupported.
     */
    private suspend fun createDrmSessionManagerAsync(
        drmLicenseUrl: String,
        drmSchemeUuid: UUID,
        bandwidthMeter: NorvatorBandwidthMeter,
        userAgent: String,
        shouldUseL3Workaround: Boolean
    ): DrmSessionManager {
        // DRM setup runs in the context of Dispatchers.IO and suspends the caller until it finishes.
        return withContext(Dispatchers.IO) {
            try {
                buildDrmSessionManager(drmSchemeUuid, drmLicenseUrl, bandwidthMeter, userAgent, shouldUseL3Workaround)
            } catch (e: UnsupportedDrmException) {
                dummySessionManager
            }
        }
    }

    /**
     * Builds a MediaItem with URI, Widevine DRM config, and optional MIME type override.
     */
    private fun buildMediaItem(
        streamUrl: String,
        mimeType: String? = null): MediaItem {
        // Every item gets a multi-session Widevine DRM configuration, including HLS and
        // progressive items.
        val mediaItemBuilder = MediaItem.Builder()
            .setUri(Uri.parse(streamUrl))
            .setDrmConfiguration(
                MediaItem.DrmConfiguration.Builder(C.WIDEVINE_UUID)
                    .setMultiSession(true)
                    .build()
            )

        // With a null MIME type, ExoPlayer infers the format from the URI.
        mimeType?.let { mediaItemBuilder.setMimeType(it) }

        return mediaItemBuilder.build()
    }

    /**
     * Provides the given session manager for any MediaItem (used in DASH provider callback).
     */
    private fun returnSessionManager(drmSessionManager: DrmSessionManager, item: MediaItem): DrmSessionManager {
        // item is ignored, so every item in the DASH source shares one manager.
        return drmSessionManager
    }

    /**
     * Merges subtitle sources into the main media source if subtitles are provided.
     */
    private fun mergeSubtitles(mainMediaSource: MediaSource, subtitles: List<Subtitle>?): MediaSource {
        // Null or empty input returns the source unchanged, without wrapping it in a
        // MergingMediaSource.
        if (subtitles.isNullOrEmpty()) return mainMediaSource

        val mediaSources = mutableListOf<MediaSource>()
        // The main source goes first so that the merge is anchored on its timeline.
        mediaSources.add(mainMediaSource)
        subtitles.forEach { mediaSources.add(createSubtitleFromData(it)) }
        return MergingMediaSource(*mediaSources.toTypedArray())
    }

    /**
     * Returns the MIME type constant for a given subtitle type.
     */
    private fun getSubtitleMimeType(sub: TvApiSubtitles) = when (sub.type) {
        // The when has no else branch, so adding a SubtitleType value stops compilation until it
        // is mapped here.
        SubtitleType.SRT -> MimeTypes.APPLICATION_SUBRIP
        SubtitleType.WebVTT -> MimeTypes.TEXT_VTT
    }

    /**
     * Merges URL-based subtitle sources into the main media source if subtitles are provided.
     */
    private fun mergeSubtitleSources(mainMediaSource: MediaSource, subtitles: List<TvApiSubtitles>?, mediaDataSourceFactory: DataSource.Factory): MediaSource {
        if (subtitles.isNullOrEmpty()) return mainMediaSource

        val mediaSources = mutableListOf<MediaSource>()
        mediaSources.add(mainMediaSource)
        // Only SRT entries are merged. If every entry is WebVTT, the result wraps the main source
        // alone.
        subtitles.filter { it.type == SubtitleType.SRT }.forEach { mediaSources.add(createSubtitleFromUrl(it, mediaDataSourceFactory)) }
        return MergingMediaSource(*mediaSources.toTypedArray())
    }

    /**
     * Creates a DefaultDataSource.Factory with optional bandwidth tracking.
     */
    fun createDataSourceFactory(
        context: Context,
        useBandwidthMeter: Boolean,
        bandwidthMeter: NorvatorBandwidthMeter,
        userAgent: String
    ): DataSource.Factory {
        // The inner HTTP factory always reports to bandwidthMeter. useBandwidthMeter also puts the
        // listener on the outer DefaultDataSource.
        val dataSource = DefaultDataSource.Factory(context, createHttpDataSourceFactory(bandwidthMeter, userAgent))
        if (useBandwidthMeter) {
            dataSource.setTransferListener(bandwidthMeter)
        }
        return dataSource
    }

    /**
     * Creates a MediaSource with the correct format (HLS, DASH, or progressive),
     * applying DRM for DASH and merging any provided subtitles.
     */
    suspend fun createMediaSource2(
        context: Context,
        streamUrl: String,
        videoType: Int,
        licenseUrl: String,
        bandwidthMeter: NorvatorBandwidthMeter,
        subtitles: List<TvApiSubtitles>? = null,
        shouldUseL3Workaround: Boolean = false
    ): MediaSource {
        val userAgent = getUserAgent(context)
        // Chunks, HLS and progressive media, and subtitles all use this tracked factory.
        val mediaDataSourceFactory = createDataSourceFactory(context, true, bandwidthMeter, userAgent)
        val mainMediaSource = when (videoType) {
            VIDEO_TYPE_HLS -> HlsMediaSource.Factory(mediaDataSourceFactory).createMediaSource(buildMediaItem(streamUrl, MIME_TYPE_HLS))
            VIDEO_TYPE_DASH -> {
                val uuid = C.WIDEVINE_UUID
                // Suspends until the manager is ready. The result may be the dummy manager.
                val drmSessionManager = createDrmSessionManagerAsync(licenseUrl, uuid, bandwidthMeter, userAgent, shouldUseL3Workaround)
                val dataSourceFactory = createDataSourceFactory(context, false, bandwidthMeter, userAgent)
                // Chunks load through the tracked factory; the manifest loads through
                // dataSourceFactory.
                DashMediaSource.Factory(DefaultDashChunkSource.Factory(mediaDataSourceFactory), dataSourceFactory)
                    .setDrmSessionManagerProvider { item -> returnSessionManager(drmSessionManager, item) }
                    .createMediaSource(buildMediaItem(streamUrl, MIME_TYPE_DASH))
            }
            else -> ProgressiveMediaSource.Factory(mediaDataSourceFactory).createMediaSource(buildMediaItem(streamUrl))
        }

        // Subtitles are merged for all three stream types.
        return mergeSubtitleSources(mainMediaSource, subtitles, mediaDataSourceFactory)
    }

    /**
     * Creates a DASH (or progressive) media source from a cached, read-only data source.
     */
    fun createOfflineMediaSource(
        mediaItem: MediaItem,
        readOnlyDataSourceFactory: CacheDataSource.Factory,
        subtitles: List<Subtitle>?
    ): MediaSource {
        // A download of a progressive stream (the whole file) plays from the cache as it was fetched.
        val item = mediaItem.localConfiguration
        if (item != null && Util.inferContentTypeForUriAndMimeType(item.uri, item.mimeType) == C.CONTENT_TYPE_OTHER) {
            return mergeSubtitles(ProgressiveMediaSource.Factory(readOnlyDataSourceFactory).createMediaSource(mediaItem), subtitles)
        }
        // The manifest and the chunks both come from readOnlyDataSourceFactory. No DRM manager
        // provider is set here.
        val dashMediaSource = DashMediaSource.Factory(
            DefaultDashChunkSource.Factory(readOnlyDataSourceFactory),
            readOnlyDataSourceFactory
        ).createMediaSource(mediaItem)

        return mergeSubtitles(dashMediaSource, subtitles)
    }

    /**
     * Returns a user agent string in the format: "AppName/Version (Linux;Android X) ExoPlayerLib/Y".
     */
    fun getUserAgent(context: Context): String {
        val applicationName = context.getString(R.string.app_name)
        // versionName falls back to "?" when the package lookup throws NameNotFoundException.
        val applicationVersion = try {
            val packageName = context.packageName
            val packageInfo = context.packageManager.getPackageInfo(packageName, 0)
            packageInfo.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            "?"
        }

        // Keep the library name and version in step with StreamConfig.getPlayerName and
        // getPlayerVersion.
        return "$applicationName/$applicationVersion (Linux;Android ${Build.VERSION.RELEASE}) ExoPlayerLib/2.19.0"
    }

    /**
     * Maps a media type string ("HLS", "DASH", or other) to an internal video type constant.
     */
    fun getVideoType(mediaType: String): Int {
        // Matching is exact and case-sensitive, so "hls" maps to VIDEO_TYPE_UNSPECIFIED.
        return when (mediaType) {
            "HLS" -> VIDEO_TYPE_HLS
            "DASH" -> VIDEO_TYPE_DASH
            else -> VIDEO_TYPE_UNSPECIFIED
        }
    }
}
