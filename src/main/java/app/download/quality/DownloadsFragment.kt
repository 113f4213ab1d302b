/*
 * Shows the user's offline downloads as a list or grid: all of them, or only the episodes of one
 * series when the arguments carry a series id. onViewCreated gets an activity-scoped
 * DownloadsViewModel, binds the views and builds the DownloadsAdapter. It then starts observers
 * that collect the view model's flows only while the view is resumed and pass each list through
 * updateDownloadList. Taps on items are routed by download state to the player, bottom sheets or
 * dialogs. An edit mode kept in mode lets the user check items and delete them in one batch, and
 * the check-state map and mode are saved in the instance bundle and restored on recreation.
 */
package app.download.quality

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.widget.ContentLoadingProgressBar
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.coroutineScope
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import adapterimage.AdapterImageSizer
import app.base2.ComponentNavigator
import app.base2.ComponentFragment
import app.download.DownloadBottomSheet
import app.download.adapter.DownloadItemViewHolder
import app.download.adapter.DownloadsAdapter
import app.download.adapter.DownloadsAdapterItem
import app.layout.SpacingItemDecoration2
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.extensions.shortenedText
import app.norvator.tv.norvator.model.tvapi.AdapterImageType
import app.norvator.tv.norvator.model.tvapi.RenderType
import app.norvator.tv.norvator.model.tvapi.components.DownloadComponent
import app.norvator.tv.norvator.model.tvapi.components.NavComponent
import app.norvator.tv.norvator.no_connection.NoConnectionActivity
import app.norvator.tv.norvator.player.ui.offline.OfflinePlayerActivity
import app.ui.DataAccessImpl
import app.ui.ViewModelFactoryProvider
import app.ui.isNearlyEqual
import app.ui.membericon.DateLabelFormatter
import app.util.getBrandColor
import app.util.getScreenName
import app.util.space
import app.util.getSpaceDouble
import app.util.getSpaceQuadruple
import app.util.openAssetDetails
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch
import nl.wellaria.vlaanderen.R
import tv.norvator.download_to_go.exoplayer.model.DownloadErrorUtils
import tv.norvator.download_to_go.exoplayer.model.DownloadItem
import tv.norvator.download_to_go.exoplayer.model.DownloadItemUtils
import tv.norvator.download_to_go.exoplayer.model.DownloadState
import tv.norvator.download_to_go.exoplayer.model.DownloadState2
import tv.norvator.download_to_go.exoplayer.model.DownloadStateUtils
import tv.norvator.norvator_components.FontImageView

/**
 * Screen for one DownloadComponent. Every list change goes through updateDownloadList, and every
 * check change goes into the adapter's check-state map, which is the only record of what is
 * selected.
 */
class DownloadsFragment : ComponentFragment<DownloadComponent>() {

    /**
     * Receives the actions picked in a DownloadBottomSheet opened by showBottomSheet. The view
     * model calls run in lifecycleScope, so they are cancelled if the fragment is destroyed.
     */
    private val downloadBottomSheetCallback = object : DownloadBottomSheet.DownloadBottomSheetCallback {
        override fun onWatch(download: DownloadState2) {
            // Prefers the series id so an episode opens its series' details, and falls back to the
            // asset's own id for non-series content.
            requireContext().openAssetDetails(download.item.asset.seriesId ?: download.item.asset.assetId, context?.getScreenName())
        }

        override fun onDelete(download: DownloadState2) {
            openPlayer(download)
        }

        override fun onPause(downloadId: String) {
            lifecycleScope.launch {
                viewModel.removeDownload(downloadId)
            }
        }

        override fun onResume(downloadId: String) {
            lifecycleScope.launch {
                viewModel.pauseDownload(downloadId)
            }
        }

        override fun onCancel(downloadId: String) {
            lifecycleScope.launch {
                viewModel.resumeDownload(downloadId)
            }
        }

        // Renews the license of an expired item; showExpiredSheet only opens this sheet while the
        // network is available.
        override fun onRetry(download: DownloadItem) {
            lifecycleScope.launch {
                viewModel.renewLicense(download)
            }
        }
    }

    private lateinit var viewModel: DownloadsViewModel

    /**
     * Null means the screen lists all downloads. It is set once by loadSeries, and the observers
     * then keep only downloads whose asset seriesId equals it.
     */
    private var seriesId: String? = null

    private var emptyView: ConstraintLayout? = null
    private var progressBar: ContentLoadingProgressBar? = null
    private var recyclerView: RecyclerView? = null

    private var downloadsListAdapter: DownloadsAdapter? = null

    private var toolbarNormal: ConstraintLayout? = null
    private var toolbarEdit: ConstraintLayout? = null

    private var toolbarBackButton: FontImageView? = null

    private var toolbarCheckAllButton: FontImageView? = null
    private var toolbarDeleteButton: FontImageView? = null

    private var toolbarEditButton: TextView? = null

    private var toolbarTitle: TextView? = null

    /**
     * Looked up once in onViewCreated; setCheckAllIcon reads the brand color again on each call
     * and does not use this field.
     */
    private var brandColor: Int? = null

    /**
     * Which toolbar is shown and how the adapter renders items. applyMode flips it, restoreMode
     * reapplies it, and it is saved under CHECKED_MODE.
     */
    private var mode: Mode = Mode.NORMAL

    enum class Mode {
        EDIT, NORMAL
    }

    /**
     * Bridges adapter events to the fragment's selection and playback logic. The
     * isSeriesGroupingEnabled flag the adapter passes decides whether a series row stands for all
     * of its cached episodes.
     */
    private val clickListener = object : DownloadsAdapter.Listener {
        override fun onItemClick(item: DownloadsAdapterItem, isSeriesGroupingEnabled: Boolean) {
            onItemSelected(item, isSeriesGroupingEnabled)
        }

        override fun onItemCheckChanged(offlineDownload: DownloadState2, currentState: Boolean, isSeriesGroupingEnabled: Boolean) {
            onItemChecked(offlineDownload, currentState, isSeriesGroupingEnabled)
        }

        override fun onTitleClick(title: String, item: DownloadState2) {
            playDownload(title, item)
        }

        // Returns a map in which every given item is checked, with series rows expanded to their
        // episodes when grouping is off (see computeCheckedMap).
        override fun getCheckStates(items: List<DownloadState2>, isSeriesGroupingEnabled: Boolean) =
            computeCheckedMap(items, isSeriesGroupingEnabled)

        override fun onItemAction(offlineDownload: DownloadState2, currentState: Boolean, isSeriesGroupingEnabled: Boolean) {
            // Flips the mode before checking the item, so the item's check is applied after the
            // adapter has switched modes.
            applyMode()
            onItemChecked(offlineDownload, currentState, isSeriesGroupingEnabled)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.download_to_go_fragment, container, false)

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The map may be null if the adapter was never built; onViewCreated only restores when
        // both keys are present.
        outState.putSerializable(CHECKED_STATE_MAP, downloadsListAdapter?.getCheckStateMap())
        outState.putSerializable(CHECKED_MODE, mode)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Scoped to the activity, so this instance is shared with other fragments of the same
        // activity. It must be assigned before bindViews, which calls translate and reads the view
        // model in setupAdapter.
        viewModel = ViewModelProvider(requireActivity(), ViewModelFactoryProvider()).get(DownloadsViewModel::class.java)
        brandColor = context?.getBrandColor()

        bindViews(view)
        setupObservers()

        // requireArguments throws if the fragment was created without arguments. With a series id
        // only that series is fetched; otherwise the view model starts collecting all downloads.
        requireArguments().getString(SERIES_DOWNLOAD_ID)?.let { seriesId ->
            loadSeries(seriesId)
        } ?: run {
            viewModel.collectDownloads()
        }

        savedInstanceState?.let {
            // Restores only when both keys exist. The check map goes to the adapter before the
            // mode is reapplied, and restoreMode sends no analytics event, unlike a user toggle.
            if (it.containsKey(CHECKED_MODE) && it.containsKey(CHECKED_STATE_MAP)) {
                (it.get(CHECKED_STATE_MAP) as? HashMap<String, Boolean>)?.let {
                    downloadsListAdapter?.setCheckStateMap(it)
                }

                (it.get(CHECKED_MODE) as? Mode)?.let {
                    this@DownloadsFragment.mode = it
                }

                restoreMode()
            }
        }
    }

    override fun shouldTrackEvent(): Boolean {
        downloadsListAdapter?.let {
            // When the adapter does not group series, the view model's state is cleared before the
            // base class decides on tracking.
            if (!it.isSeriesGroupingEnabled()) viewModel.clear()
        }
        return super.shouldTrackEvent()
    }

    /**
     * Toggles the mode rather than setting it. enter/exitEditMode assign the new mode first, so
     * the also block passes the new value to the adapter. For example, NORMAL leads to
     * enterEditMode, mode becomes EDIT, and the adapter gets setMode(EDIT). withEvent = false
     * suppresses the analytics call.
     */
    private fun applyMode(withEvent: Boolean = true) = when (mode) {
        Mode.NORMAL -> enterEditMode(withEvent)
        Mode.EDIT -> exitEditMode(withEvent)
    }.also { downloadsListAdapter?.setMode(mode) }

    private fun enterEditMode(withEvent: Boolean) {
        // Nothing is checked on entry, so the delete button starts dimmed.
        setDeleteEnabled(true)
        toolbarEdit?.visibility = View.VISIBLE
        toolbarNormal?.visibility = View.GONE
        mode = Mode.EDIT
        if (withEvent)
            getAnalytics().trackPlaybackStopped()
    }

    private fun exitEditMode(withEvent: Boolean) {
        // Resets the check-all icon to its unchecked glyph for the next time edit mode is entered.
        setCheckAllIcon(false)
        toolbarNormal?.visibility = View.VISIBLE
        toolbarEdit?.visibility = View.GONE
        mode = Mode.NORMAL
        if (withEvent)
            getAnalytics().trackSubscriptionStart()
    }

    private fun setDownloads(downloads: List<DownloadState2>, isSeriesGroupingEnabled: Boolean) {
        downloadsListAdapter?.setItems(downloads, isSeriesGroupingEnabled)
    }

    /**
     * The current icon code tells which state is drawn: setCheckAllIcon(true) draws "e9cf" and
     * false draws "e9d2". The icon is redrawn only when it disagrees with the selection, for
     * example when one item is unchecked while the checked glyph is shown.
     */
    private fun updateCheckAllIcon(notAllItemsSelected: Boolean) {
        if (notAllItemsSelected && toolbarCheckAllButton?.iconCode == "e9cf") {
            setCheckAllIcon(false)
        } else if (!notAllItemsSelected && toolbarCheckAllButton?.iconCode == "e9d2") {
            setCheckAllIcon(true)
        }
    }

    private fun setCheckAllIcon(isChecked: Boolean) {
        // getBrandColor yields a color resource id that is resolved through ContextCompat. With no
        // context or no brand color, the icon falls back to red.
        val accentColor = context?.getBrandColor()?.let { ContextCompat.getColor(requireContext(), it) } ?: Color.RED
        if (isChecked)
            toolbarCheckAllButton?.drawFontIcon("e9cf", color = accentColor)
        else
            toolbarCheckAllButton?.drawFontIcon("e9d2", color = accentColor)
    }

    /**
     * True dims the button to half opacity and false shows it fully opaque. The alpha is the only
     * change; the click listener stays attached either way.
     */
    private fun setDeleteEnabled(isListEmpty: Boolean) {
        toolbarDeleteButton?.alpha = if (isListEmpty) .5f else 1f
    }

    /**
     * Builds a select-all map. With grouping off, a series row expands to every cached download
     * sharing its seriesId. For example, a row for series S, with cached downloads a(S), b(S) and
     * c(T), gives {a=true, b=true}. If cachedDownloads is null, a series row adds nothing.
     */
    private fun computeCheckedMap(items: List<DownloadState2>, isSeriesGroupingEnabled: Boolean): HashMap<String, Boolean> {
        val map = hashMapOf<String, Boolean>()

        items.forEach { item ->
            if (!isSeriesGroupingEnabled && item.item.asset.isSeries)
                viewModel.cachedDownloads?.mapNotNull {
                    if (it.item.asset.seriesId == item.item.asset.seriesId) Pair(it.item.id, true)
                    else null
                }?.let {
                    if (it.isNotEmpty()) map.putAll(it.toMap())
                }
            else
                map[item.item.id] = true
        }

        return map
    }

    private fun createGridLayoutManager(columnCount: Int): GridLayoutManager {
        return GridLayoutManager(context, columnCount).apply {
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                // Items of view type 2 span the full row
                override fun getSpanSize(position: Int) = if (downloadsListAdapter?.getData()?.getOrNull(position)?.viewType == 2)
                    columnCount
                else
                    1
            }
        }
    }

    /**
     * A single column uses the fixed poster width from resources, while a grid uses the width
     * computed by the image sizer.
     */
    private fun getItemWidth(columnCount: Float, imageSizer: AdapterImageSizer) = if (columnCount.isNearlyEqual(1f)) {
        requireContext().resources.getDimensionPixelSize(R.dimen.poster_item_image_width)
    } else {
        imageSizer.getImageWidth()
    }

    private fun loadSeries(downloadId: String) {
        // Stored before the fetch so the flow observers already filter to this series when they
        // emit.
        seriesId = downloadId
        lifecycleScope.launch {
            viewModel.getDownloadsForSeries(downloadId).let { downloads ->
                toolbarTitle?.text = downloads.getOrNull(0)?.item?.asset?.title
                // Series mode always passes grouping as enabled, so rows here are single episodes
                // and are never expanded to a whole series.
                updateDownloadList(downloads, true)
            }
        }
    }

    private fun observeDownloads() {
        val downloadStateChanged = viewModel.downloadStateChanged
        // launchWhenResumed suspends collection while the view is below RESUMED and resumes it
        // afterwards. Using viewLifecycleOwner ties the collection to the view rather than to the
        // fragment.
        viewLifecycleOwner.lifecycle.coroutineScope.launchWhenResumed {
            downloadStateChanged.collect {
                downloadsListAdapter?.let { adapter ->
                    updateDownloadList(if (seriesId == null) it else it.filter { download -> download.item.asset.seriesId == seriesId }, adapter.isSeriesGroupingEnabled())
                } ?: updateDownloadList(if (seriesId == null) it else it.filter { download -> download.item.asset.seriesId == seriesId }, false)
            }
        }
    }

    private fun observeSelection() {
        val downloads = viewModel.downloads
        viewLifecycleOwner.lifecycle.coroutineScope.launchWhenResumed {
            downloads.collect {
                downloadsListAdapter?.let { adapter ->
                    updateDownloadList(if (seriesId == null) it else it.filter { download -> download.item.asset.seriesId == seriesId }, adapter.isSeriesGroupingEnabled())
                } ?: updateDownloadList(if (seriesId == null) it else it.filter { download -> download.item.asset.seriesId == seriesId }, false)

                // In series mode, once every episode of the series is gone from the list, the
                // screen closes itself by pressing back.
                if (seriesId != null && downloadsListAdapter?.itemCount == 0)
                    requireActivity().onBackPressed()
            }
        }
    }

    private fun observeEvents() {
        // Null emissions are dropped, so each collected value is a real error event that is
        // tracked and then shown as a snackbar.
        val notificationEvents = viewModel.downloadNotificationEvent.filterNotNull()
        viewLifecycleOwner.lifecycle.coroutineScope.launchWhenResumed {
            notificationEvents.collect {
                getAnalytics().trackDownloadError(DownloadErrorUtils.getDownloadId(it.assetData), DownloadErrorUtils.getTitle(it.assetData), it.error)
                // Falls back to a generic error key when the event has no message.
                DataAccessImpl.showSnackbar(requireView(), translator.translateFormatted(it.message ?: "sg.ui.error.something.wrong"))
            }
        }
    }

    private fun setupObservers() {
        // Asks the view model to start collecting download state events. The observers that follow
        // only launch coroutines, and those run once the view is resumed.
        viewModel.collectDownloadStateEvents()

        observeSelection()
        observeProgress()
        observeEvents()

        observeDownloads()
    }

    private fun observeProgress() {
        val percentageMap = viewModel.downloadingPercentageMap
        viewLifecycleOwner.lifecycle.coroutineScope.launchWhenResumed {
            percentageMap.collect {
                // Passes a new HashMap built from the emitted map.
                downloadsListAdapter?.setProgressStateMap(HashMap(it))
            }
        }
    }

    private fun setupAdapter() {
        val adapterImageSizer = AdapterImageSizer(AdapterImageType.LANDSCAPE, requireContext())
        // A float column count. A value close to 1 means list mode; otherwise toInt gives the span
        // count.
        val columnCount = viewModel.getItemScale(adapterImageSizer)
        val itemWidth = getItemWidth(columnCount, adapterImageSizer)
        downloadsListAdapter = DownloadsAdapter(
            recommendedWidth = itemWidth,
            adapterImageType = adapterImageSizer.adapterImageType,
            clickListener = clickListener,
            translator = viewModel.translator,
            isTablet = viewModel.isTablet,
            recommendedWidthForRegular = adapterImageSizer.getImageWidth(RenderType.Regular),
            calculatedHeight = adapterImageSizer.getImageHeight(),
        ).also {
            it.setGrid(!columnCount.isNearlyEqual(1f))
        }
        recyclerView?.apply {
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
            layoutManager = createGridLayoutManager(columnCount.toInt())
            adapter = downloadsListAdapter
            if (!columnCount.isNearlyEqual(1f)) {
                // Spacing is added only in grid mode; a single-column list gets no decoration.
                addItemDecoration(SpacingItemDecoration2(context.getSpaceDouble(), context.getSpaceQuadruple(), insideHorizontalPadding = context.space()))
            }
        }
    }

    private fun bindViews(view: View) {
        emptyView = view.findViewById(R.id.empty_view)
        progressBar = view.findViewById(R.id.progress_bar)
        recyclerView = view.findViewById(R.id.downloads_list)
        toolbarNormal = view.findViewById(R.id.toolbar_normal)
        // The edit toolbar's close button toggles the mode, which leaves edit mode when pressed
        // there.
        toolbarEdit = view.findViewById<ConstraintLayout>(R.id.toolbar_edit)?.apply {
            findViewById<FontImageView>(R.id.close)?.setOnClickListener {
                applyMode()
            }
        }
        toolbarCheckAllButton = toolbarEdit?.findViewById<FontImageView?>(R.id.check_all)?.apply {
            setOnClickListener {
                toggleCheckAll()
            }
        }
        toolbarDeleteButton = toolbarEdit?.findViewById<FontImageView?>(R.id.delete)?.apply {
            setOnClickListener {
                confirmDeleteSelected()
            }
        }
        toolbarTitle = toolbarNormal?.findViewById(R.id.title)
        toolbarBackButton = toolbarNormal?.findViewById<FontImageView?>(R.id.back)
        toolbarEditButton = toolbarNormal?.findViewById<TextView?>(R.id.edit)?.apply {
            text = viewModel.translate("sg.ui.action.edit")
            setOnClickListener {
                applyMode()
            }
        }
        // The non-null assertions make a layout without these labels fail here at bind time.
        view.findViewById<TextView>(R.id.empty_label)!!.apply {
            text = viewModel.translate("sg.ui.download.empty")
        }
        view.findViewById<TextView>(R.id.empty_description_label)!!.apply {
            text = viewModel.translate("sg.ui.download.empty.desc").shortenedText(with(DateLabelFormatter) { requireContext().isTablet() })
        }
        // Stays visible until the first updateDownloadList call hides it.
        progressBar?.visibility = View.VISIBLE
        toolbarEditButton?.apply {
            text = viewModel.translate("sg.ui.action.edit")
            setOnClickListener {
                applyMode()
            }
        }
        toolbarDeleteButton?.apply {
            setOnClickListener {
                confirmDeleteSelected()
            }
        }
        setupToolbar2()
        // Must run after the toolbar and the recycler view are bound, since it attaches the
        // adapter to recyclerView.
        setupAdapter()
    }

    private fun onDownloadSelected(offlineDownload: DownloadState2) {
        // A tap on a row acts only for COMPLETED (play) and EXPIRED (renew sheet or dialog); all
        // other states are ignored here. Title taps go through playDownload instead.
        when (offlineDownload.item.state) {
            DownloadState.COMPLETED -> {
                openPlayer(offlineDownload)
            }

            DownloadState.EXPIRED -> {
                showExpiredSheet(DownloadItemUtils.getTitle(offlineDownload.item), offlineDownload)
            }

            else -> {}
        }
    }

    private fun toggleCheckAll() {
        // The unchecked glyph means this press selects all; otherwise it clears all.
        val willCheck = toolbarCheckAllButton?.iconCode == "e9d2"
        setCheckAllIcon(willCheck)
        if (willCheck) {
            downloadsListAdapter?.refreshCheckStates()
            // After selecting all, delete stays dimmed only if the adapter holds no data.
            setDeleteEnabled(downloadsListAdapter?.getData()?.isNotEmpty() != true)
        } else {
            downloadsListAdapter?.clearCheckStates()
            setDeleteEnabled(true)
        }
    }

    private fun onItemChecked(offlineDownload: DownloadState2, currentState: Boolean, isSeriesGroupingEnabled: Boolean) {
        // New value is the opposite of currentState. With grouping off, a series row toggles every
        // cached episode of that series together. If cachedDownloads is null, it falls back to the
        // single id.
        val updateMap = if (!isSeriesGroupingEnabled && offlineDownload.item.asset.isSeries)
            viewModel.cachedDownloads?.mapNotNull {
                if (it.item.asset.seriesId == offlineDownload.item.asset.seriesId) Pair(it.item.id, !currentState)
                else null
            }?.toMap() ?: mapOf(offlineDownload.item.id to !currentState)
        else
            mapOf(offlineDownload.item.id to !currentState)
        downloadsListAdapter?.updateCheckStates(updateMap)

        // Collects the download items behind the adapter's rows. Rows with other data types are
        // skipped, and with no download rows the icon is left as is.
        downloadsListAdapter?.getData()?.mapNotNull {
            (it.data as? DownloadItemViewHolder.DownloadHolderData)?.item
        }?.takeIf { it.isNotEmpty() }?.let { items ->
            updateCheckAllIcon(items.any {
                // Any visible item not marked true, including one missing from the map, counts as
                // not all selected.
                downloadsListAdapter?.getCheckStateMap()?.get(it.downloadStream.item.id) != true
            })
        }

        // Delete is fully shown only when at least one entry in the map is true.
        setDeleteEnabled(downloadsListAdapter?.getCheckStateMap()?.takeIf { it.isNotEmpty() }?.any { it.value } != true)
    }

    private fun confirmDeleteSelected() {
        val downloadIds = downloadsListAdapter?.getCheckStateMap()?.filter { it.value }?.keys
        // With nothing selected, mode is toggled without analytics. The delete button lives in the
        // edit toolbar, so this normally returns to normal mode.
        if (downloadIds.isNullOrEmpty()) {
            applyMode(false)
            return
        }

        // A title is looked up only for a single selection; for several items the sheet gets null.
        val title = if (downloadIds.size == 1)
            viewModel.getDownloadTitle(downloadIds.first())
        else
            null

        DataAccessImpl.showDeleteDownloadSheet(requireActivity(), title) {

            getAnalytics().trackConsentAccepted()

            // The mode switch and the removal run only inside the confirm callback, so dismissing
            // the sheet keeps the selection and edit mode.
            applyMode(false)

            viewModel.removeDownloads(downloadIds.toList())
        }
    }

    private fun onOtherStatus(download: DownloadState2) {
        lifecycleScope.launch {
            // Does nothing while hosted by NoConnectionActivity; any other state is passed to the
            // view model.
            if (requireActivity() is NoConnectionActivity) return@launch
            viewModel.handleDownloadAction(download)
        }
    }

    private fun playDownload(title: String, item: DownloadState2) {
        // Blocks playback only when the view model reports no downloads and the state is one
        // DownloadStateUtils marks as blocked; a dialog is shown instead.
        if (!viewModel.hasDownloads() && DownloadStateUtils.isPlaybackBlocked(item.item.state)) {
            DataAccessImpl.showGooglePlayDialog(requireContext()).show()
            return
        }

        // Each state opens its own sheet or dialog. States not listed fall through to
        // onOtherStatus.
        when (item.item.state) {
            DownloadState.COMPLETED -> showCompletedSheet(title, item)

            DownloadState.EXPIRED -> showExpiredSheet(title, item)

            DownloadState.DOWNLOADING -> showDownloadingSheet(title, item)

            DownloadState.NETWORK_ERROR -> showNetworkErrorSheet(title, item)

            DownloadState.WIFI_ONLY_ERROR -> showWifiOnlyDialog()

            DownloadState.FAILED -> {
                Toast.makeText(context, translator.translate("sg.ui.error.player.failed_to_play"), Toast.LENGTH_LONG).show()
            }

            else -> onOtherStatus(item)
        }
    }

    private fun onItemSelected(item: DownloadsAdapterItem, isSeriesGroupingEnabled: Boolean) {
        // With grouping off, a series row opens a screen for that series instead of acting on the
        // single download.
        if (!isSeriesGroupingEnabled && item.isSeries)
            openSeriesDetail(item.downloadStream.item)
        else
            onDownloadSelected(item.downloadStream)
    }

    private fun showBottomSheet(odsType: DownloadBottomSheet.OsdType, item: DownloadState2) =
        DownloadBottomSheet(requireContext().getScreenName(), item, downloadBottomSheetCallback, odsType).show(parentFragmentManager, null)

    private fun showNetworkErrorSheet(title: String, item: DownloadState2) {
        val odsType = DownloadBottomSheet.OsdType.WaitingForConnectivityOsd(title, goToDetailsEnabled = true)
        showBottomSheet(odsType, item)
    }

    private fun showDownloadingSheet(title: String, item: DownloadState2) {
        // The progress is read once when the sheet opens.
        var progress = viewModel.getDownloadProgress(item.item.id)
        val odsType = DownloadBottomSheet.OsdType.DownloadingOsd(title, progress, goToDetailsEnabled = true)
        showBottomSheet(odsType, item)
    }

    private fun showCompletedSheet(title: String, item: DownloadState2) {
        val odsType = DownloadBottomSheet.OsdType.AvailableOsd(title, goToDetailsEnabled = true)
        showBottomSheet(odsType, item)
    }

    private fun showExpiredSheet(title: String, item: DownloadState2) {
        // Offline, the renew sheet is replaced by an informational dialog.
        if (viewModel.isNetworkAvailable()) {
            val odsType = DownloadBottomSheet.OsdType.ExpiredOsd(title, true)
            showBottomSheet(odsType, item)
        } else {
            showExpiredDialog()
        }
    }

    private fun showExpiredDialog() {
        DataAccessImpl.showMessageDialog(
                requireActivity(),
                translator.translate("sg.ui.download.osd.expired.offline.desc"),
                translator.translate("sg.ui.download.osd.expired.renew")
        )
    }

    private fun openSeriesDetail(download: DownloadItem) = with(ComponentNavigator) { parentFragmentManager.showDownloads(download.asset.title,
        bundleOf(SERIES_DOWNLOAD_ID to download.asset.seriesId)
    ) }

    private fun openPlayer(offlineDownload: DownloadState2) =
            Intent(requireContext(), OfflinePlayerActivity::class.java).let { intent ->
                intent.putExtra("downloadId", offlineDownload.item.id)
                // Tells the player it was started from the no-connection flow.
                if (activity is NoConnectionActivity)
                    intent.putExtra("no_connection", true)
                startActivity(intent)
            }

    /**
     * Unlike applyMode, this reapplies the current mode without toggling and without analytics; it
     * is used after state restoration.
     */
    private fun restoreMode() = when (mode) {
        Mode.NORMAL -> exitEditMode(false)
        Mode.EDIT -> enterEditMode(false)
    }.also { downloadsListAdapter?.setMode(mode) }

    private fun showWifiOnlyDialog() = DataAccessImpl.showCellularDownloadDialog(requireActivity())

    /**
     * Every observer path goes through here, so the progress bar is hidden after the first
     * emission, even an empty one.
     */
    private fun updateDownloadList(downloads: List<DownloadState2>, isSeriesGroupingEnabled: Boolean) {
        progressBar?.visibility = View.GONE
        setDownloads(downloads, isSeriesGroupingEnabled)
        // An empty list shows the empty view and hides Edit, so edit mode cannot be entered with
        // nothing to select.
        if (downloads.isEmpty()) {
            showEmptyState()
        } else {
            emptyView?.visibility = View.GONE
            toolbarEditButton?.visibility = View.VISIBLE
        }
    }

    private fun setupToolbar2() {
        toolbarTitle?.text = viewModel.getNavigationTitle(getCurrentNavigationComponent())
        // The back button is hidden unless the screen is a NavComponent or full screen. Otherwise
        // the series screen, or hasArrow, picks one glyph and other screens pick the other.
        if (getCurrentNavigationComponent() !is NavComponent && !isFullScreen()) {
            toolbarBackButton?.visibility = View.GONE
        } else {
            val iconCode = if (requireArguments().containsKey(SERIES_DOWNLOAD_ID) || hasArrow()) "e9c1" else "e953"
            toolbarBackButton?.drawFontIcon(iconCode)
            // Goes through the activity's OnBackPressedDispatcher, so registered back callbacks
            // run first.
            toolbarBackButton?.setOnClickListener { activity?.onBackPressedDispatcher?.onBackPressed() }
        }
    }

    private fun showEmptyState() {
        emptyView?.visibility = View.VISIBLE
        toolbarEditButton?.visibility = View.GONE
    }

    companion object {
        /**
         * Argument key that selects series mode; openSeriesDetail writes it and onViewCreated and
         * setupToolbar2 read it.
         */
        private const val SERIES_DOWNLOAD_ID = "seriesDownloadId"
        /**
         * Saved-state keys for the adapter's check map and the current mode; both must be present
         * for restoration to run.
         */
        private const val CHECKED_STATE_MAP = "CHECKED_STATE_MAP"
        private const val CHECKED_MODE = "CHECKED_MODE"
    }
}
