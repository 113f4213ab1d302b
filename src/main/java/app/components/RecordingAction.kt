/*
 * Base for recording actions on assets. Subclasses supply the fetch, schedule, cancel, delete and
 * series operations. This class gates them behind permission, blocking and set-top-box checks,
 * asks the user through confirmation dialogs, and reports outcomes as snackbars or analytics.
 * recordAsset is the main entry point: it fetches current recordings, dispatches on the asset type
 * to scheduleAsset, broadcasts an NPVR refresh and logs scheduled recordings. The page id stored
 * through setPageId is shared state that error reporting attaches to analytics, and most dialog
 * paths return NONE when no activity is started or the user cancels.
 */
package app.components

import app.analytics.AnalyticsTracker
import app.actions.AnalyticsTracker as AnalyticsReporter
import app.di3.PermissionChecker
import app.di3.TranslationService
import app.messagequeue.NotificationSocket
import app.prefs2.IntentEvents
import app.prefs2.seriesAssetId
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.tvapi.ErrorResult
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortEpg
import app.norvator.tv.norvator.model.tvapi.ShortPvr
import app.norvator.tv.norvator.model.tvapi.ShortRecording
import app.norvator.tv.norvator.model.tvapi.ShortSeriesEpg
import app.norvator.tv.norvator.model.tvapi.ShortSeriesPvr
import app.norvator.tv.norvator.model.tvapi.NorvatorErrorResult
import app.norvator.tv.norvator.model.tvapi.message_queue.query.MessageQueryContext
import app.norvator.tv.norvator.model.tvapi.response.NpvrRecordings
import app.ui.AppComponentHolder
import app.ui.DataAccessImpl
import app.ui.findMainContainer
import app.components.NpvrVariantHelper.broadcastRefreshNpvr

abstract class RecordingAction(
    private val translator: TranslationService,
    private val permissionManager: PermissionChecker,
    private val messageQueue: NotificationSocket,
    private val appsFlyerManager: AnalyticsTracker,
    private val broadcastIntentMap: IntentEvents,
) {

    enum class RecordingResult {
        SERIES_SCHEDULED,
        SERIES_UNSCHEDULED,
        RECORDING_SCHEDULED,
        DELETE_RECORDING,
        ALREADY_RECORDED,
        NOT_RECORDED,
        SERIES_UNSCHEDULED_AND_REMOVED,
        NONE,
        STB_NOT_SELECTED;

        /**
         * Translation key for the success notice; only the four scheduled or removed outcomes have
         * one, so ALREADY_RECORDED or STB_NOT_SELECTED, for example, give null.
         */
        val recordingInfoKey: String?
            get() = when (this) {
                SERIES_SCHEDULED -> "sg.ui.notification.recording.series.added"
                SERIES_UNSCHEDULED -> "sg.ui.notification.recording.series.removed"
                RECORDING_SCHEDULED -> "sg.ui.notification.recording.added"
                DELETE_RECORDING -> "sg.ui.notification.recording.removed"
                else -> null
            }

        /**
         * recordAsset logs a record event to the analytics tracker only when this is true.
         */
        val isRecordingScheduled: Boolean
            get() = this == SERIES_SCHEDULED || this == RECORDING_SCHEDULED
    }

    /**
     * Starts empty and is replaced by setPageId; reportError passes whatever value it holds to
     * trackPageError.
     */
    private var pageId: String = ""

    /**
     * Only the four EPG and PVR asset kinds reach scheduleAsset; any other ShortAsset subtype
     * throws IllegalArgumentException, which propagates out of recordAsset.
     */
    private suspend fun onRecordClick(asset: ShortAsset, recordings: NpvrRecordings): RecordingResult = when (asset) {
        is ShortEpg, is ShortPvr, is ShortSeriesEpg, is ShortSeriesPvr -> scheduleAsset(asset, recordings)
        else -> throw IllegalArgumentException("Rec button click action received illegal asset ${asset::class.simpleName}")
    }

    /**
     * A null result makes recordAsset skip scheduling and return NONE.
     */
    abstract suspend fun fetchRecordings(): NpvrRecordings?

    open suspend fun isBlocked() = false

    /**
     * When true, recordAsset stops with STB_NOT_SELECTED before fetching recordings.
     */
    protected open fun needsStbSelection() = false

    abstract suspend fun updateSeries(
        seriesAssetID: String,
        assetTitle: String,
        shouldShowDialog: Boolean,
    ): RecordingResult

    abstract suspend fun cancelPvr(shortPvr: ShortPvr): RecordingResult

    abstract suspend fun deleteRecordingItem(recording: ShortRecording, assetTitle: String): RecordingResult

    protected abstract suspend fun deleteSeries(seriesAssetID: String): RecordingResult

    abstract suspend fun scheduleAsset(asset: ShortAsset, recordings: NpvrRecordings): RecordingResult

    /**
     * Shows nothing if there is no started activity, no main container or no text.
     */
    private fun showMessage(response: String?) {
        val activity = getActivity()?.findMainContainer()
        if (activity != null && response != null) DataAccessImpl.showSnackbar(activity, response)
    }

    /**
     * Tracks the error against the current pageId and also sends it to the message queue, with its
     * label translated only when the error has one.
     */
    private fun reportError(result: NorvatorErrorResult<*>) {
        getAnalytics().trackPageError(pageId, result.error.userCode, result.error.message)
        messageQueue.sendError(
            result.error.userCode,
            result.error.message,
            result.error.label?.let { translator.translate(it) },
            MessageQueryContext.API,
            result.error.errorLevel
        )
    }

    /**
     * Deletes only after the user confirms; a missing activity or a declined dialog yields NONE.
     */
    protected suspend fun confirmRecording(recording: ShortRecording, assetTitle: String): RecordingResult {
        val activity = getActivity() ?: return RecordingResult.NONE
        if (DataAccessImpl.confirmRemoveRecording(activity)) return deleteRecordingItem(recording, assetTitle)
        return RecordingResult.NONE
    }

    protected fun getActivity() = (ExApplication.appComponent().application() as ExApplication).getCurrentStartedActivity()

    protected fun getAnalytics(): AnalyticsReporter = AppComponentHolder.getApiComponent()

    protected fun getPageId(): String = pageId

    /**
     * A throwable without a message is turned into an empty string, so showMessage is still called
     * with non-null text.
     */
    protected fun showError(result: ErrorResult<*>) {
        showMessage(result.throwable.message ?: "")
    }

    /**
     * The translator builds the text from the label and user code, with the raw error message
     * given as the fallback lambda; the error is then reported as well.
     */
    protected fun showNorvatorError(result: NorvatorErrorResult<*>) {
        showMessage(translator.translateWithErrorCodeOrElse(
            result.error.label.orEmpty(),
            result.error.userCode,
            emptyArray()
        ) { result.error.message })
        reportError(result)
    }

    fun setPageId(pageId: String) {
        this.pageId = pageId
    }

    /**
     * The checks run in this order: permission, then block, then STB selection. Each of them
     * returns before any network work.
     */
    suspend fun recordAsset(asset: ShortAsset): RecordingResult {
        if (!permissionManager.isEnabled()) return RecordingResult.NONE
        if (isBlocked()) return RecordingResult.NONE
        if (needsStbSelection()) {
            return RecordingResult.STB_NOT_SELECTED
        }
        // If fetchRecordings returns null, the let is skipped and result stays null, which becomes
        // NONE below; the refresh broadcast is still sent.
        val result = fetchRecordings()?.let { onRecordClick(asset, it) }
        broadcastRefreshNpvr(broadcastIntentMap)
        if (result?.isRecordingScheduled == true) appsFlyerManager.logRecord()
        return result ?: RecordingResult.NONE
    }

    suspend fun removeSeries(shortAsset: ShortAsset): RecordingResult {
        val activity = getActivity() ?: return RecordingResult.NONE
        // A ShortSeriesPvr uses its recordedId. Other assets, or a ShortSeriesPvr whose recordedId
        // is null, fall back to the seriesAssetId extension.
        val seriesAssetId = (shortAsset as? ShortSeriesPvr)?.recordedId ?: shortAsset.seriesAssetId

        val remove = DataAccessImpl.confirmRemoveRecordings(activity)
        // The comparison with true makes a null dialog result count as a cancel, as does a missing
        // series id.
        return if (remove == true && seriesAssetId != null) {
            deleteSeries(seriesAssetId)
        } else {
            RecordingResult.NONE
        }
    }

    /**
     * The dialog answer picks the branch: true unschedules through updateSeries without a further
     * dialog, false schedules the series, and null returns NONE.
     */
    suspend fun toggleSeries(seriesAssetID: String, assetTitle: String): RecordingResult {
        val activity = getActivity() ?: return RecordingResult.NONE
        val remove = DataAccessImpl.confirmUnscheduleRemove(activity) ?: return RecordingResult.NONE
        return if (remove) updateSeries(seriesAssetID, assetTitle, false)
        else scheduleSeries(seriesAssetID, assetTitle)
    }

    /**
     * Asks the user for a repeat choice and forwards it to the subclass's executePvrAction.
     */
    protected suspend fun applyPvrAction(asset: ShortAsset): RecordingResult {
        val activity = getActivity() ?: return RecordingResult.NONE
        val pvrAction = DataAccessImpl.getRecordSeriesChoice(activity)
        return executePvrAction(asset, pvrAction)
    }

    abstract suspend fun executePvrAction(asset: ShortAsset, pvrAction: RepeatType): RecordingResult
    protected abstract suspend fun scheduleSeries(seriesAssetID: String, assetTitle: String): RecordingResult

    /**
     * Chooses the removal text by whether the item had already been recorded or was only
     * scheduled.
     */
    protected fun showRemovedMessage(wasRecorded: Boolean) {
        val messageKey = if (wasRecorded) "sg.ui.pvr.recordings.removed" else "sg.ui.pver.scheduled.recording.removed"
        val message = translator.translateFormatted(messageKey)
        getActivity()?.findMainContainer()?.let { uiContainer ->
            DataAccessImpl.showSnackbar(uiContainer, message)
        }
    }

    /**
     * Returns false when no activity is started, so the caller sees the same result as a declined
     * dialog.
     */
    protected suspend fun askConfirmation(): Boolean {
        val activity = getActivity() ?: return false
        return DataAccessImpl.confirmUnschedule(activity)
    }
}
