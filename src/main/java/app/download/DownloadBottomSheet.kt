/*
 * Shows a bottom sheet of actions for one offline download. An OsdType supplies the translation
 * keys, which buttons and progress are visible, and an optional starting percentage. onViewCreated
 * runs bindViews, which fills the texts and attaches click handlers by variant; most handlers
 * forward to DownloadBottomSheetCallback, may log to the AnalyticsTracker, and dismiss the sheet.
 * For the downloading variant, a view-model percentage flow drives the subtitle and progress bar.
 * An injected flow of (id, state) pairs updates stateFromEvent and the pause/resume label, and
 * closes the sheet on completion.
 */
package app.download

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.coroutineScope
import androidx.lifecycle.lifecycleScope
import app.actions.AnalyticsTracker
import app.di3.TranslationService
import app.download2.PairFlowWrapper
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.ds.network.NetworkReceiver
import app.ui.AppComponentHolder
import app.ui.DataAccessImpl
import app.ui.ViewModelFactoryProvider
import app.ui.imageoverlay.collapse
import app.ui.imageoverlay.limitWidth
import app.util.getBrandColor
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import nl.wellaria.vlaanderen.R
import tv.norvator.download_to_go.exoplayer.model.DownloadItem
import tv.norvator.download_to_go.exoplayer.model.DownloadItemUtils
import tv.norvator.download_to_go.exoplayer.model.DownloadState
import tv.norvator.download_to_go.exoplayer.model.DownloadState2

/**
 * The item whose download is shown, the callback that receives every user action, and the OsdType
 * that picks texts and handlers are all fixed at construction.
 */
class DownloadBottomSheet(
    private val pageId: String,
    private val item: DownloadState2,
    private val downloadBottomSheetCallback: DownloadBottomSheetCallback,
    private val typeOfOSD: OsdType
) : BottomSheetDialogFragment() {

    /**
     * Property initializers and init blocks run in textual order, so injection here happens before
     * _downloadStateEvent reads the injected downloadStateEvent a few lines below.
     */
    init {
        ExApplication.appComponent().inject(this)
    }

    /**
     * The factory comes from ViewModelFactoryProvider, and the view model is created lazily on
     * first access, which is first needed in observeProgress.
     */
    private val viewModel: DownloadProgressViewModel by viewModels { ViewModelFactoryProvider() }

    /**
     * Holds the coroutine started by observeDeletion. It is cancelled and replaced on each call,
     * and cancelled on cancel-click, on delayed dismissal and in onDestroy.
     */
    private var job: Job? = null
    /**
     * Holds the percentage collector. observeProgress cancels the previous one first, so repeated
     * calls keep a single collector.
     */
    private var progressJob: Job? = null
    /**
     * Last known state of this download. It is seeded from the item in onViewCreated and then
     * overwritten by matching events in handleState; togglePauseResume branches on it.
     */
    private var stateFromEvent: DownloadState? = null
    private var titleHeader: TextView? = null
    private var subTitle: TextView? = null
    private var progressBar: ProgressBar? = null
    /**
     * Captured once when the fragment is constructed; collectDownloadStates collects this
     * reference, not the injected property.
     */
    private var _downloadStateEvent: Flow<Pair<String, DownloadState>>? = downloadStateEvent


    @Inject
    lateinit var translator: TranslationService

    @Inject
    lateinit var downloadStateEvent: PairFlowWrapper

    @Inject
    lateinit var networkReceiver: NetworkReceiver

    private var primaryButton: MaterialButton? = null
    private var secondaryButton: MaterialButton? = null
    private var goToDetailsButton: MaterialButton? = null
    private var goToDetailsLayout: LinearLayout? = null

    /**
     * Every string except title is a translation key passed to translator.translate in bindViews.
     * A null subtitle leaves the subtitle empty, a null or blank primaryButton hides that button,
     * and a non-null lastProgress is shown immediately.
     */
    sealed class OsdType(
        val title: String,
        val subtitle: String?,
        val primaryButton: String?,
        val secondaryButton: String,
        val shouldShowProgress: Boolean,
        val goToDetailsEnabled: Boolean,
        val lastProgress: Int?
    ) {
        class AvailableOsd(title: String, goToDetailsEnabled: Boolean = false) : OsdType(
            title,
            null,
            "sg.ui.action.watch",
            "sg.ui.action.download.delete",
            false,
            goToDetailsEnabled,
            null
        )

        class ExpiredOsd(title: String, goToDetailsEnabled: Boolean = false) : OsdType(
            title,
            "sg.ui.download.osd.expired.offline.desc",
            "sg.ui.action.download.renew",
            "sg.ui.action.download.delete",
            false,
            goToDetailsEnabled,
            null
        )

        /**
         * The only variant that shows the progress bar and can carry a starting percentage;
         * handleCompletion also reacts only to this variant.
         */
        class DownloadingOsd(
            title: String,
            lastProgress: Int?,
            goToDetailsEnabled: Boolean = false
        ) : OsdType(
            title,
            "sg.ui.download.status",
            "sg.ui.action.pause",
            "sg.ui.action.download.delete",
            true,
            goToDetailsEnabled,
            lastProgress
        )

        /**
         * Has no primary key, so the primary button and its divider are hidden for this variant.
         */
        class WaitingForConnectivityOsd(title: String, goToDetailsEnabled: Boolean = false) :
            OsdType(
                title,
                "sg.ui.download.connectivity_waiting",
                null,
                "sg.ui.action.download.delete",
                false,
                goToDetailsEnabled,
                null
            )
    }

    /**
     * Every action leaves the sheet through this interface; implementations decide what watch,
     * delete, pause, resume, cancel and retry actually do to the download.
     */
    interface DownloadBottomSheetCallback {
        fun onWatch(download: DownloadState2)
        fun onDelete(download: DownloadState2)
        fun onPause(downloadId: String)
        fun onResume(downloadId: String)
        fun onCancel(downloadId: String)
        fun onRetry(download: DownloadItem)
    }

    /**
     * Opens the shared delete sheet from the hosting activity; its confirm block calls onPause
     * with the item's id and then logs through the tracker. requireActivity throws if the fragment
     * is no longer attached.
     */
    private fun showDownloadDialog(download: DownloadItem, title: String) {
        val activity = requireActivity()

        DataAccessImpl.showDeleteDownloadSheet(activity, title) {
            downloadBottomSheetCallback.onPause(downloadId = download.id)
            getDownloadController().trackAssetExpanded(
                pageId,
                DownloadItemUtils.getAssetId(download),
                DownloadItemUtils.getAssetName(download)
            )
        }
    }

    /**
     * Used for AvailableOsd. Both clicks capture the full DownloadState2 rather than only the
     * DownloadItem, since onDelete needs it.
     */
    private fun bindAvailableActions(item: DownloadState2) {
        primaryButton?.setOnClickListener { onPrimaryActionClick(item) }
        secondaryButton?.setOnClickListener { onSecondaryActionClick(item) }
    }

    private fun onPrimaryActionClick(item: DownloadState2) {
        downloadBottomSheetCallback.onDelete(download = item)
        dismiss()
    }

    private fun onSecondaryActionClick(item: DownloadState2) {

        showDownloadDialog(item.download, DownloadItemUtils.getTitle(item.download))
        dismiss()
    }

    private fun bindExpiredActions(item: DownloadItem) {
        secondaryButton?.setOnClickListener { onExpiredSecondaryClick(item) }
    }

    private fun onExpiredSecondaryClick(item: DownloadItem) {
        showDownloadDialog(item, DownloadItemUtils.getTitle(item))
        dismiss()
    }

    /**
     * Starts both flows before wiring buttons. observeProgress launches the view-model progress
     * observation and the percentage collector, while collectDownloadStates feeds handleState.
     */
    private fun bindDownloadingActions(item: DownloadItem) {
        observeProgress()
        collectDownloadStates()

        primaryButton?.setOnClickListener { onPrimaryToggleClick() }
        secondaryButton?.setOnClickListener { onCancelClick(item) }
    }

    private fun onPrimaryToggleClick() {
        togglePauseResume()
    }

    /**
     * The collector runs on the view lifecycle and only while resumed, so it stops when the view
     * is destroyed even though the fragment may live on.
     */
    private fun observeProgress() {
        observeDeletion()
        val fl = viewModel.downloadingPercentage
        progressJob?.cancel()
        progressJob = viewLifecycleOwner.lifecycle.coroutineScope.launchWhenResumed {
            fl.collect {
                showProgress(it)
            }
        }
    }

    /**
     * Stops the progress observation before the dialog opens, so no more percentages arrive after
     * the user chooses to cancel.
     */
    private fun onCancelClick(item: DownloadItem) {
        job?.cancel()
        showDownloadDialog(item, DownloadItemUtils.getTitle(item))
        dismiss()
    }


    private fun bindWaitingActions(download: DownloadItem) {
        primaryButton?.setOnClickListener { onRetryClick(download) }
        secondaryButton?.setOnClickListener { onDeleteClick(download) }
    }

    private fun onRetryClick(download: DownloadItem) {
        downloadBottomSheetCallback.onRetry(download)
        getDownloadController().trackAssetPlay(
            pageId,
            DownloadItemUtils.getAssetId(download),
            DownloadItemUtils.getAssetName(download)
        )
        dismiss()
    }

    private fun onDeleteClick(download: DownloadItem) {
        showDownloadDialog(download, DownloadItemUtils.getTitle(download))
        dismiss()
    }


    /**
     * Every findViewById here uses !! and throws if the id is missing, except go_to_details_ll,
     * which uses a safe call and is simply skipped when absent.
     */
    private fun bindViews(view: View, typeOfOSD: OsdType) {
        titleHeader = view.findViewById<TextView>(R.id.title)!!.apply {
            text = translator.translate(typeOfOSD.title)
        }

        subTitle = view.findViewById<TextView>(R.id.subtitle)!!.apply {
            text = typeOfOSD.subtitle?.let { translator.translate(it) }
        }

        // Blank counts as absent, so a key of "" or "  " hides the button and its divider the same
        // way null does.
        val showPrimary = !typeOfOSD.primaryButton.isNullOrBlank()
        primaryButton = view.findViewById<MaterialButton>(R.id.primary_button)!!.apply {
            if (showPrimary) {
                text = translator.translate(typeOfOSD.primaryButton ?: "")
            }
            visibility = if (showPrimary) View.VISIBLE else View.GONE
        }
        view.findViewById<View>(R.id.primary_button_divider)!!.apply {
            visibility = if (showPrimary) View.VISIBLE else View.GONE
        }

        secondaryButton = view.findViewById<MaterialButton>(R.id.secondary_button)!!.apply {
            // The brand colour is applied only when a context exists and getBrandColor returns a
            // resource id; otherwise the layout's colour stays.
            context?.getBrandColor()?.let { it1 ->
                setTextColor(
                    ContextCompat.getColor(
                        context,
                        it1
                    )
                )
            }
            text = translator.translate(typeOfOSD.secondaryButton)
        }

        goToDetailsButton = view.findViewById<MaterialButton>(R.id.go_to_details)!!.apply {
            text = translator.translate("sg.ui.action.details")
            setOnClickListener {
                onDetailsClick()
            }
        }

        // Connectivity is checked once at bind time, so the details row does not appear or vanish
        // if the network changes while the sheet is open.
        goToDetailsLayout = view.findViewById<LinearLayout>(R.id.go_to_details_ll)?.apply {
            visibility =
                if (typeOfOSD.goToDetailsEnabled && networkReceiver.isConnected()) View.VISIBLE else View.GONE
        }

        progressBar = view.findViewById<ProgressBar>(R.id.download_progress)
        progressBar?.apply {

            visibility = if (typeOfOSD.shouldShowProgress) View.VISIBLE else View.GONE
            // Example: DownloadingOsd with lastProgress 42 shows the translated status text for 42
            // and sets the bar to 42 before any flow emits.
            typeOfOSD.lastProgress?.let {
                showProgress(it)
            }
        }

        when (typeOfOSD) {
            is OsdType.DownloadingOsd -> {
                bindDownloadingActions(item.download)
            }

            is OsdType.ExpiredOsd -> {
                bindWaitingActions(item.download)
            }

            is OsdType.AvailableOsd -> {
                bindAvailableActions(item)
            }

            is OsdType.WaitingForConnectivityOsd -> {
                bindExpiredActions(item.download)
            }
        }

        collapse()
    }

    private fun onDetailsClick() {
        downloadBottomSheetCallback.onWatch(item)
    }

    /**
     * Uses the fragment's lifecycleScope rather than the view's, so collection continues until the
     * fragment is destroyed. If the captured flow is null, the coroutine ends at once.
     */
    private fun collectDownloadStates() {
        lifecycleScope.launch {
            this@DownloadBottomSheet._downloadStateEvent?.collect { event ->
                handleState(event)
            }
        }
    }

    /**
     * Only reports an analytics event for this asset with the page id; it reads and changes no
     * state.
     */
    private fun loadDownloadState() {
        val asset = item.download
        val assetId = DownloadItemUtils.getAssetId(asset)
        val assetName = DownloadItemUtils.getAssetName(asset)
        getDownloadController().trackAssetShared(
            pageId,
            assetId,
            assetName
        )
    }

    private fun setProgressValue(value: Int) {
        progressBar?.progress = value
    }

    /**
     * Shared by the initial lastProgress, every emitted percentage and completion (100). It
     * rewrites the subtitle and sets the bar to the same value.
     */
    private fun showProgress(downloadingPercentage: Int) {
        val brandRes = context?.getBrandColor()

        // The percentage is passed as a format argument to the status key, the same key
        // DownloadingOsd uses as its subtitle.
        val s = translator.translate("sg.ui.download.status", downloadingPercentage)
        subTitle?.apply {
            text = s
            brandRes?.let {
                setTextColor(
                    ContextCompat.getColor(
                        context,
                        it
                    )
                )
            }
        }
        setProgressValue(downloadingPercentage)
    }

    /**
     * Acts on the last state recorded by handleState or seeded in onViewCreated; it does not wait
     * for the new state, which arrives later through the event flow.
     */
    private fun togglePauseResume() {
        val asset = item.download

        when (this@DownloadBottomSheet.stateFromEvent) {
            DownloadState.DOWNLOADING -> {
                downloadBottomSheetCallback.onResume(downloadId = asset.id)
                getDownloadController().trackAssetSelected(
                    pageId,
                    DownloadItemUtils.getAssetId(asset),
                    DownloadItemUtils.getAssetName(asset)
                )
                // The progress observation is restarted only if its job was cancelled; otherwise
                // the running one is kept.
                if (job?.isCancelled == true)
                    observeProgress()
            }

            DownloadState.PAUSED -> {
                downloadBottomSheetCallback.onCancel(
                    downloadId = asset.id
                )
                getDownloadController().trackAssetOpened(
                    pageId,
                    DownloadItemUtils.getAssetId(asset),
                    DownloadItemUtils.getAssetName(asset)
                )
                observeProgress()
            }

            // With no known state, or any state other than the two above, a click does nothing.
            null -> Unit
            else -> Unit
        }
    }

    /**
     * Only DOWNLOADING and PAUSED change the label; other states leave the previous text in place.
     */
    private fun updatePrimaryLabel(state: DownloadState) {
        when (state) {
            DownloadState.DOWNLOADING -> primaryButton?.text =
                translator.translate("sg.ui.action.pause")

            DownloadState.PAUSED -> primaryButton?.text =
                translator.translate("sg.ui.action.resume")

            else -> Unit
        }
    }

    /**
     * Example: a COMPLETED event while DownloadingOsd is shown fills the bar to 100, then closes
     * the sheet after 200 ms. Other variants ignore completion.
     */
    private fun handleCompletion(state: DownloadState) {
        if (state == DownloadState.COMPLETED && typeOfOSD is OsdType.DownloadingOsd) {
            showProgress(100)
            dismissAfterDelay()
        }
    }

    /**
     * The view model's observation is suspended inside this job, so cancelling job stops it.
     */
    private fun observeDeletion() {
        job?.cancel()
        job = lifecycleScope.launch {
            viewModel.observeDownloadProgress(item.download.id)
        }
    }

    /**
     * The short delay lets the full bar be seen before the sheet closes; the job is cancelled
     * first so no observation outlives the sheet.
     */
    private fun dismissAfterDelay() {
        lifecycleScope.launch {
            delay(200L)
            job?.cancel()
            dismiss()
        }
    }

    /**
     * Events for all downloads share one flow. Example: ("abc", PAUSED) changes this sheet only
     * when its item id is "abc", setting stateFromEvent to PAUSED and the label to the resume key.
     */
    private fun handleState(pair: Pair<String, DownloadState>) {
        val (id, state) = pair
        if (this@DownloadBottomSheet.item.download.id == id) {
            this@DownloadBottomSheet.stateFromEvent = state
            updatePrimaryLabel(state)
            handleCompletion(state)
        }
    }

    fun getDownloadController(): AnalyticsTracker {
        return AppComponentHolder.getApiComponent()
    }

    override fun getTheme(): Int {
        return R.style.BottomSheetTheme
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.download_progress_bottom_sheet_layout, container)
    }

    override fun onDestroy() {
        super.onDestroy()
        job?.cancel()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * dismissAllowingStateLoss is used because state may already be saved at this point; any
     * exception it throws is printed and swallowed.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        // The sheet is dismissed instead of having its state saved
        try {
            dismissAllowingStateLoss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onStart() {
        super.onStart()
        limitWidth()
    }

    /**
     * The order matters. bindViews must run first because it creates the views and starts the
     * flows, while the state seeding runs last and overwrites whatever stateFromEvent held.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews(view, typeOfOSD)
        loadDownloadState()
        collapse()
        this.stateFromEvent = this.item.download.state
    }
}
