package download.player

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.download.monitor.PlaybackStatsTracker
import app.download4.DownloadDrmCoordinator
import app.download4.FetchDownloadsUseCase
import app.player.TrackSource
import app.player.countdown.MediaSourceFactory
import app.player.countdown.StopMarkerController
import app.player.tracks.ShortMediaTrack
import app.player.tracks.TrackSelectionManager
import app.prefs2.UserPreferences
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Tracks
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import tv.norvator.download_to_go.exoplayer.model.DownloadItem
import tv.norvator.download_to_go.exoplayer.model.DownloadState2
import tv.norvator.download_to_go.exoplayer.model.Subtitle

/**
 * Holds playback state for one offline download and also receives player events as a
 * Player.Listener.
 */
class DownloadPlayerViewModel(
    private val fetchDownloadsUseCase: FetchDownloadsUseCase,
    private val renewLicenseUseCase: DownloadDrmCoordinator,
    private val readOnlyDataSourceFactory: CacheDataSource.Factory,
    private val downloadStatsTimerManager: PlaybackStatsTracker,
    private val stopMarkerController: StopMarkerController,
    private val trackSelectionController: TrackSelectionManager,
    val sharedPrefs: UserPreferences
) : ViewModel(), Player.Listener, TrackSource {

    /**
     * Stays null until selectDownloadById finds a matching download.
     */
    private val _download = MutableStateFlow<DownloadState2?>(null)
    val download: Flow<DownloadState2?> = _download

    private val _isPlaying = MutableStateFlow(false)
    val isPlaying: Flow<Boolean> = _isPlaying

    override fun onIsPlayingChanged(isPlaying: Boolean) {
        // Mirrored into a flow so the UI can observe the play state.
        _isPlaying.value = isPlaying
    }

    override fun onTracksChanged(tracks: Tracks) {
        updateTrackSelection(tracks)
    }

    /**
     * Updates the track selection using the TrackSelectionController
     */
    private fun updateTrackSelection(tracks: Tracks) {
        val audioGroups = mutableListOf<Tracks.Group>()
        val textGroups = mutableListOf<Tracks.Group>()

        // Groups of any other type, such as video, are ignored.
        tracks.groups.forEach { group ->
            when (group.type) {
                C.TRACK_TYPE_AUDIO -> audioGroups.add(group)
                C.TRACK_TYPE_TEXT -> textGroups.add(group)
            }
        }

        // Only the first selected group of each type is reported; the value is null when no group
        // of that type is selected.
        val selectedAudio = audioGroups.firstOrNull { it.isSelected }
        val selectedText = textGroups.firstOrNull { it.isSelected }

        trackSelectionController.setSelectedTracks(
            audioTrack = selectedAudio,
            textTrack = selectedText
        )

        trackSelectionController.setTracks(audioGroups, textGroups)
    }

    /**
     * Checks if audio or subtitle tracks are available for display
     */
    fun hasTrackSelection(): Boolean {
        return trackSelectionController.hasSelectableTracks()
    }

    /**
     * Gets all available tracks for display in the track selection dialog
     */
    override val tracks: List<ShortMediaTrack>
        get() = trackSelectionController.getTrackList()

    /**
     * Selects a specific track using the TrackSelectionController
     */
    override fun selectTrack(track: ShortMediaTrack?) {
        trackSelectionController.selectTrack(track)
    }

    /**
     * Gets the currently selected track IDs
     */
    override val languages: List<String>
        get() = trackSelectionController.getSelectedTrackIds()




    fun renewLicense(download: DownloadItem) {
        // The key save runs in viewModelScope, so it is cancelled if the ViewModel is cleared
        // first.
        viewModelScope.launch {
            renewLicenseUseCase.saveDownloadedKeys(download)
        }
    }

    /**
     * Returns null until a matching download has been selected.
     */
    fun getCurrentDownload(): DownloadItem? {
        return _download.value?.download
    }

    /**
     * Finds and selects the download item with the specified ID.
     *
     * @param id the ID of the download to select and track.
     */
    fun selectDownloadById(id: String) {
        viewModelScope.launch {
            // Fetches the whole list and matches on id; with no match nothing is emitted and stats
            // tracking is not started.
            val selectedDownload =
                fetchDownloadsUseCase.fetchDownloads().find { it.download.id == id }

            selectedDownload?.let { download ->
                download.download.statsBlob?.let { downloadStatsTimerManager.start(it) }
                _download.emit(download)
            }
        }
    }

    /**
     * Creates a media source for the provided MediaItem, enabling playback of both the content
     * and any associated subtitles.
     *
     * @param mediaItem The MediaItem to create a source for
     * @param subtitles List of subtitles to include in the MediaSource
     * @return A MediaSource capable of playing the media item with subtitles
     */
    fun createMediaSource(mediaItem: MediaItem, subtitles: List<Subtitle>?): MediaSource {
        // Data is read through the injected CacheDataSource factory; subtitles may be null.
        return MediaSourceFactory.createOfflineMediaSource(
            mediaItem = mediaItem,
            readOnlyDataSourceFactory = readOnlyDataSourceFactory,
            subtitles = subtitles
        )
    }

    /*
     * Stops Tracking
    */
    fun stopTracking() {
        stopMarkerController.startTimer()
        downloadStatsTimerManager.pause()
    }

    /**
     * Handles the current playback position.
     *
     * @param contentPosition The current content position of the playback.
     */
    fun onPlaybackPosition(contentPosition: Long) {
        stopMarkerController.stopTimer(contentPosition)
        downloadStatsTimerManager.stop()
    }

    /**
     * Starts the statistics timer to track streaming statistics.
     */
    fun startStatsTimer(getRendererType: (Int) -> Int) {
        downloadStatsTimerManager.startTimer()
    }

    /*
     * Resume Tracking
    */
    fun resumeTracking() {
        stopMarkerController.pauseTimer()
        downloadStatsTimerManager.resume()
    }

    /*
        Updates stop markers based on playback progress
    */
    fun updateStopMarkers(progress: Long, duration: Long) {
        // contentId is null when no download has been selected yet.
        stopMarkerController.updatePlayback(
            position = progress,
            length = duration,
            offlineAssetId = getCurrentDownload()?.id
        )
    }

    override fun onCleared() {
        // Clean up track selection controller
        trackSelectionController.reset()
        super.onCleared()
    }
}
