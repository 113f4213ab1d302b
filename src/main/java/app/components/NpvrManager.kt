/*
 * Runs recording operations for this service against TvApi: scheduling single or series
 * recordings, deleting one recording, a series or everything, and unscheduling a series. Each call
 * that changes something goes through transaction, and on success it expires the recordings kept
 * by recordingsController and then records an analytics event or shows a removal message. On
 * ErrorResult or NorvatorErrorResult it shows the error through the inherited helpers and returns
 * NONE, or NOT_RECORDED when scheduling. scheduleAsset reads the list from fetchRecordings and
 * picks between toggling a series, confirming an existing recording, a single recording and
 * applyPvrAction.
 */
package app.components

import android.util.Log
import app.analytics.AnalyticsTracker
import app.actions.AnalyticsTracker as EventTracker
import app.components.RecordingAction.RecordingResult
import app.config.FeatureConfig
import app.controllers.RecordingsMessageRepository
import app.di3.PermissionChecker as PermissionManager
import app.di.Translator
import app.messagequeue.NotificationSocket
import app.prefs2.IntentEvents
import app.prefs2.seriesAssetId
import app.prefs2.isScheduledSeriesRecorded
import app.prefs2.matchesRecording
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.recording.RecordingUpdateRequest
import app.norvator.tv.norvator.model.tvapi.ErrorResult
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortPvr
import app.norvator.tv.norvator.model.tvapi.ShortRecording
import app.norvator.tv.norvator.model.tvapi.ShortSeriesPvr
import app.norvator.tv.norvator.model.tvapi.NorvatorErrorResult
import app.norvator.tv.norvator.model.tvapi.SuccessResult
import app.norvator.tv.norvator.model.tvapi.response.NpvrRecordings
import app.tvapi.TvApi

class NpvrManager(
    translator: Translator,
    permissionManager: PermissionManager,
    messageQueue: NotificationSocket,
    appsFlyerManager: AnalyticsTracker,
    broadcastIntentMap: IntentEvents,
    private val transaction: TvApi,
    private val flavorConstants: FeatureConfig
) : RecordingAction(
    translator,
    permissionManager,
    messageQueue,
    appsFlyerManager,
    broadcastIntentMap
) {
    /**
     * Taken from the application component rather than the constructor; fetchRecordings reads
     * through it, and every successful change in this class calls expire() on it.
     */
    private val recordingsController: RecordingsMessageRepository =
        ExApplication.appComponent().recordingsController()
    private var onRecordingsChangeListener: RecordingsMessageRepository.RecordingsListener? = null

    /**
     * Uses the same expire() call that each successful change in this class makes.
     */
    fun invalidateRecordings() {
        recordingsController.expire()
    }

    suspend fun deleteAllRecordings(): RecordingResult {
        // Sends empty recording and series id lists with true as the third argument; success is
        // reported through showRemovedMessage(true) rather than analytics.
        val result = transaction.updateRecording(
            RecordingUpdateRequest(emptyList(), emptyList(), true)
        )

        return when (result) {
            is SuccessResult<*> -> {
                recordingsController.expire()
                showRemovedMessage(true)
                RecordingResult.DELETE_RECORDING
            }
            is ErrorResult -> {
                showError(result)
                RecordingResult.NONE
            }
            is NorvatorErrorResult -> {
                showNorvatorError(result)
                RecordingResult.NONE
            }
            else -> RecordingResult.NONE
        }
    }

    /**
     * Runs deleteSeries and then updateSeries without a dialog, and the second call runs even if
     * the first failed. Only when both succeed is SERIES_UNSCHEDULED_AND_REMOVED returned; for
     * example, a failed delete followed by a successful unschedule still yields NONE.
     */
    override suspend fun scheduleSeries(seriesAssetID: String, assetTitle: String): RecordingResult {
        val deleteSeriesResult = deleteSeries(seriesAssetID)
        val updateSeriesResult = updateSeries(seriesAssetID, assetTitle, false)

        return if (deleteSeriesResult == RecordingResult.DELETE_RECORDING && updateSeriesResult == RecordingResult.SERIES_UNSCHEDULED) {
            RecordingResult.SERIES_UNSCHEDULED_AND_REMOVED
        } else {
            RecordingResult.NONE
        }
    }

    /**
     * Looks up the first stored recording that matches shortPvr and passes it to confirmRecording.
     * If fetchRecordings returned null, any error has already been shown, and the result is NONE.
     */
    override suspend fun cancelPvr(shortPvr: ShortPvr): RecordingResult {
        val recordings = fetchRecordings()
        val recording = recordings?.recordings?.firstOrNull { shortPvr.matchesRecording(it) }
        return if (recording != null) {
            confirmRecording(recording, shortPvr.title)
        } else {
            RecordingResult.NONE
        }
    }

    /**
     * Turns the repository result into its data, or into null after showing the error; result
     * types not listed here also give null, with no message.
     */
    override suspend fun fetchRecordings(): NpvrRecordings? {
        return when (val result = recordingsController.getRecordings()) {
            is SuccessResult -> result.data
            is ErrorResult -> {
                showError(result)
                null
            }
            is NorvatorErrorResult -> {
                showNorvatorError(result)
                null
            }
            else -> null
        }
    }

    override suspend fun scheduleAsset(asset: ShortAsset, recordings: NpvrRecordings): RecordingResult {
        // For an already scheduled series, recordedId from a ShortSeriesPvr is preferred over
        // seriesAssetId. If both are null, the code falls through to the single-recording checks
        // below.
        if (asset.isScheduledSeriesRecorded(recordings)) {
            val recordedId = (asset as? ShortSeriesPvr)?.recordedId ?: asset.seriesAssetId
            recordedId?.let {
                return toggleSeries(it, asset.title)
            }
        }

        // An existing matching recording goes to confirmRecording instead of being scheduled
        // again.
        val recording = recordings.recordings.firstOrNull { asset.matchesRecording(it) }
        if (recording != null) {
            return confirmRecording(recording, asset.title)
        }

        val seriesId = asset.seriesAssetId
        // A null or blank series id, such as "", or a disabled series flag forces a single
        // recording; only series assets with the flag enabled reach applyPvrAction.
        return if (seriesId.isNullOrBlank() || !flavorConstants.isNpvrSeriesEnabled) {
            executePvrAction(asset, RepeatType.SINGLE)
        } else {
            applyPvrAction(asset)
        }
    }

    /**
     * Removes a series through updateRecording with seriesIds. updateSeries instead calls
     * transaction.deleteSeries.
     */
    override suspend fun deleteSeries(seriesAssetID: String): RecordingResult {
        val result = transaction.updateRecording(
            RecordingUpdateRequest(seriesIds = listOf(seriesAssetID))
        )

        return when (result) {
            is SuccessResult<*> -> {
                recordingsController.expire()
                showRemovedMessage(true)
                RecordingResult.DELETE_RECORDING
            }
            is ErrorResult -> {
                showError(result)
                RecordingResult.NONE
            }
            is NorvatorErrorResult -> {
                showNorvatorError(result)
                RecordingResult.NONE
            }
            else -> RecordingResult.NONE
        }

    }

    /**
     * Sends only this recording's id. Success is tracked as a SINGLE_NPVR toggle with false, not
     * through showRemovedMessage.
     */
    override suspend fun deleteRecordingItem(recording: ShortRecording, assetTitle: String): RecordingResult {
        val result = transaction.updateRecording(
            RecordingUpdateRequest(listOf(recording.id), emptyList())
        )

        return when (result) {
            is SuccessResult<*> -> {
                recordingsController.expire()
                getAnalytics().trackRecordingToggle(EventTracker.RecordingType.SINGLE_NPVR, getPageId(), false, assetTitle)
                RecordingResult.DELETE_RECORDING
            }
            is ErrorResult -> {
                showError(result)
                RecordingResult.NONE
            }
            is NorvatorErrorResult -> {
                showNorvatorError(result)
                RecordingResult.NONE
            }
            else -> RecordingResult.NONE
        }
    }

    /**
     * Both the analytics type and the flag passed to getRecording come from whether pvrAction is
     * SERIES. Every failure here maps to NOT_RECORDED, not NONE.
     */
    override suspend fun executePvrAction(asset: ShortAsset, pvrAction: RepeatType): RecordingResult {
        val trackType = if (pvrAction == RepeatType.SERIES) {
            EventTracker.RecordingType.SERIE_NPVR
        } else {
            EventTracker.RecordingType.SINGLE_NPVR
        }

        val result = transaction.getRecording(asset.id, pvrAction == RepeatType.SERIES)

        return when (result) {
            is SuccessResult<*> -> {
                recordingsController.expire()
                getAnalytics().trackRecordingToggle(trackType, getPageId(), true, asset.title)
                Log.e(TAG, "Recording scheduled: id=${(result.data as ShortRecording).id}")
                RecordingResult.RECORDING_SCHEDULED
            }
            is ErrorResult -> {
                showError(result)
                RecordingResult.NOT_RECORDED
            }
            is NorvatorErrorResult -> {
                showNorvatorError(result)
                RecordingResult.NOT_RECORDED
            }
            else -> RecordingResult.NOT_RECORDED
        }
    }

    /**
     * When shouldShowDialog is true and askConfirmation returns false, NONE is returned before any
     * request is made.
     */
    override suspend fun updateSeries(seriesAssetID: String, assetTitle: String, shouldShowDialog: Boolean): RecordingResult {
        if (shouldShowDialog) {
            if (!askConfirmation())
                return RecordingResult.NONE
        }

        val result = transaction.deleteSeries(seriesAssetID)

        return when (result) {
            is SuccessResult<*> -> {
                recordingsController.expire()
                getAnalytics().trackRecordingToggle(EventTracker.RecordingType.SERIE_NPVR, getPageId(), false, assetTitle)
                Log.d(TAG, "Series unscheduled successfully.")
                RecordingResult.SERIES_UNSCHEDULED
            }
            is ErrorResult -> {
                showError(result)
                RecordingResult.NONE
            }
            is NorvatorErrorResult -> {
                showNorvatorError(result)
                RecordingResult.NONE
            }
            else -> RecordingResult.NONE
        }
    }

    /**
     * TAG is the log tag for the Log calls in executePvrAction and updateSeries.
     */
    companion object {
        private const val TAG = "NpvrManager"
    }
}
