/*
 * Hosts one tab's channel list inside a RecyclerView and fills it from one of two sources: a paged
 * query when the tab has a collection row, or the tab's own observed channel list otherwise.
 * bindTab must be called first, since it injects the translator and sets the lifecycle owner and
 * view model that every other method relies on. It then configures the layout manager and spacing,
 * picks the adapter and starts loading, and wires up the empty-state view. Scroll state is saved
 * per tab id when the view detaches and restored once on the next bind. scrollToChannel waits for
 * whichever adapter is active to hold data before it scrolls.
 */
package app.livetv.tabs

import adapterimage.AdapterImageSizer
import android.annotation.SuppressLint
import android.content.Context
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.widget.ContentLoadingProgressBar
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.get
import androidx.lifecycle.lifecycleScope
import androidx.paging.LoadState
import androidx.paging.PagingData
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.assets.paging.AssetDiffCallback
import app.di3.TranslationService
import app.layout.SpacingItemDecoration2
import app.livetv.AdapterType2
import app.livetv.adapter.LiveTVAdapter
import app.livetv.isTabletOrPlayer
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.tvapi.AdapterImageType
import app.norvator.tv.norvator.model.tvapi.CollectionRow
import app.norvator.tv.norvator.model.tvapi.RenderType
import app.norvator.tv.norvator.model.tvapi.ViewState
import app.tabs.TabModel
import app.ui.imageoverlay.matchParent
import app.util.space
import app.util.spaceDouble
import app.util.spaceQuadruple
import javax.inject.Inject
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.launch
import nl.wellaria.vlaanderen.R
import app.auth.xml.firstValue
import app.ui.viewScope

/**
 * FrameLayout with a recycler view that is either horizontal or vertical linear layout
 * or grid.
 */
@SuppressLint("ViewConstructor")
class ChannelTabView(context: Context) : FrameLayout(context) {

    /**
     * Filled by the component injection in bindTab, so it is unset until bindTab runs.
     */
    @Inject
    lateinit var translator: TranslationService

    private lateinit var viewModel: ChannelListViewModel

    /**
     * Completed the first time the observed channels arrive as Populated, so scrollToChannel can
     * wait for real data in the channel-list mode.
     */
    private val dataLoaded = CompletableDeferred<Unit>()

    /**
     * Read once at construction, then used to work out the grid column count.
     */
    private val screenWidth = context.resources.displayMetrics.widthPixels
    private val channelTabViewLayout = inflate(context, R.layout.empty_recycler_view_with_padding, this).also { it.matchParent() }

    private lateinit var pagingAdapter: AssetPagingAdapter
    private lateinit var progressBar: ContentLoadingProgressBar
    private var liveTvAdapter: LiveTVAdapter? = null

    /**
     * The coroutine collecting the current paging flow; launchQuery cancels it before starting a
     * new one, so only one query feeds the adapter at a time.
     */
    private var jobForCancel: Job? = null
    /**
     * Per query, true while a delayed retry is scheduled and false once data has arrived; a
     * missing entry counts as not pending.
     */
    private val pendingQuery = hashMapOf<String, Boolean>()
    private var tabId = -1

    /**
     * Blank while tabId is negative (the default -1), which turns off saving and restoring scroll
     * state.
     */
    private val serialisationId get() = if (tabId >= 0) tabId.toString() else ""

    private lateinit var lifecycleOwner: LifecycleOwner
    private val recyclerView: RecyclerView =
        channelTabViewLayout.findViewById(R.id.recycler_view)!!

    init {
        progressBar = channelTabViewLayout.findViewById(R.id.progress_bar)!!
    }

    /**
     * Requires lifecycleOwner, viewModel and pagingAdapter to be set. collectLatest drops the work
     * for an older PagingData as soon as a newer one is emitted.
     */
    private fun launchQuery(query: String) {
        jobForCancel?.cancel()
        jobForCancel = lifecycleOwner.lifecycleScope.launch {
            viewModel.getPagingFlow(query)
                .collectLatest {
                // Clears the pending flag so a later retry request for this query is accepted
                // again.
                pendingQuery[query] = false
                progressBar.visibility = GONE
                pagingAdapter.submitData(it)
            }
        }
    }

    /**
     * The sizer's scale for the screen width is truncated to a whole number of columns.
     */
    private fun createGridLayoutManager(adapterImageType: AdapterImageType): GridLayoutManager {
        val columnCount = AdapterImageSizer.regularScale(screenWidth, adapterImageType).toInt()
        return GridLayoutManager(context, columnCount).apply {
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                // Looks the view type up in liveTvAdapter only, so it falls back to span 1 when
                // that adapter is null or the position is out of range.
                override fun getSpanSize(position: Int) = when (liveTvAdapter?.getItems()?.getOrNull(
                    position
                )?.viewType) {
                    // Types 3 and 5 fill a whole row; with 4 columns such an item takes span 4
                    // while every other item takes 1.
                    3, 5 -> columnCount
                    else -> 1
                }
            }
        }
    }

    /**
     * Needs viewModel, so it can only run after bindTab has assigned it. A result of 1 picks the
     * fixed poster width; any other result uses the sizer's image width.
     */
    private fun calculateItemWidth(adapterType: AdapterType2, assetsItemSizeFinder: AdapterImageSizer) =
        if (viewModel.calculateItemSize(adapterType, assetsItemSizeFinder) == 1) {
            context.resources.getDimensionPixelSize(R.dimen.poster_item_image_width)
        } else {
            assetsItemSizeFinder.getImageWidth()
        }

    /**
     * Only GRID gets a grid; every other type gets a linear manager. Both kinds are
     * LinearLayoutManager instances, which the scroll save, restore and scroll code depends on.
     */
    private fun createLayoutManager(adapterType: AdapterType2, adapterImageType: AdapterImageType) =
        if (adapterType == AdapterType2.GRID)
            createGridLayoutManager(adapterImageType)
        else
            createLinearLayoutManager(adapterType)

    /**
     * LINEAR_LIVE_TV scrolls vertically; every other non-grid type is a horizontal row.
     */
    private fun createLinearLayoutManager(adapterType: AdapterType2) =
        if (adapterType == AdapterType2.LINEAR_LIVE_TV)
            LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        else
            LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)

    /**
     * Item images always use the landscape type here, whatever image type was passed to bindTab.
     */
    private fun createLiveTvAdapter(adapterType: AdapterType2): LiveTVAdapter {
        val type = AdapterImageType.LANDSCAPE
        val imageFinder = AdapterImageSizer(type, context)
        return LiveTVAdapter(
            adapterType,
            translator,
            calculateItemWidth(adapterType, imageFinder),
            type,
            imageFinder.getImageWidth(RenderType.Regular),
            imageFinder.getImageHeight()
        )
    }

    /**
     * queryCallback is what the adapter calls to ask for a reload; bindTab passes a handler that
     * retries the row's query after a delay.
     */
    private fun createPagingAdapter(
        adapterCallback: LiveTVAdapter.ChannelActionListener,
        adapterType: AdapterType2,
        queryCallback: (String) -> Unit
    ): AssetPagingAdapter {
        val type = AdapterImageType.LANDSCAPE
        val imageFinder = AdapterImageSizer(type, context)
        return AssetPagingAdapter(
            AssetDiffCallback,
            adapterCallback,
            adapterType,
            queryCallback,
            calculateItemWidth(adapterType, imageFinder),
            type,
            imageFinder.getImageWidth(RenderType.Regular),
            imageFinder.getImageHeight()
        )
    }

    /**
     * Hides the progress bar in both cases, because a known empty state means loading has
     * finished.
     */
    private fun updateEmptyView(shouldShow: Boolean) {
        findViewById<TextView>(R.id.empty_view)!!.run {
            visibility = if (shouldShow) VISIBLE else GONE
        }
        progressBar.visibility = GONE
    }

    /**
     * Stores the adapter in liveTvAdapter so the grid span lookup and later state updates can
     * reach it.
     */
    private fun observeTabData(tabModel: TabModel, adapterCallback: LiveTVAdapter.ChannelActionListener, adapterType: AdapterType2) =
        createLiveTvAdapter(adapterType).apply { liveTvAdapter = this }.also {
            recyclerView.adapter = it
            it.callback = adapterCallback
            tabModel.channels?.observe(lifecycleOwner) { state ->
                val channelViewState = if (state is ViewState.Populated) {
                    // A Populated state is first passed through the tab's filter, and an empty
                    // result is shown as Empty, not as an empty list.
                    val channels = tabModel.filter(state.data)
                    if (channels.isNotEmpty()) ViewState.Populated(channels)
                    else ViewState.Empty()
                } else state
                liveTvAdapter?.setChannelsState(channelViewState)

                // Checks the unfiltered state, so the deferred completes even when filtering left
                // nothing; later calls to complete have no effect.
                if (state is ViewState.Populated) {
                    dataLoaded.complete(Unit)
                }
            }
        }

    /**
     * Uses pagingAdapter, which must be created first. A row without a query leaves the adapter
     * attached but never loads it.
     */
    private fun bindRow(collectionRow: CollectionRow) {
        recyclerView.adapter = pagingAdapter
        collectionRow.query?.let { query ->
            launchQuery(query)
        }
    }

    private fun configureLayout(adapterType: AdapterType2, adapterImageType: AdapterImageType) {
        val layoutManager = createLayoutManager(adapterType, adapterImageType)
        val smallOffset = context.spaceDouble()
        val bigOffset = if (adapterType.isTabletOrPlayer()) context.spaceQuadruple() else 0
        val bottomOffset = if (adapterType.isTabletOrPlayer()) context.space() else 0
        val itemDecoration =
            SpacingItemDecoration2(
                smallOffset, bigOffset,
                0, bottomOffset
            )

        // Removes every earlier decoration so that binding again does not stack spacing.
        while (recyclerView.itemDecorationCount > 0) recyclerView.removeItemDecorationAt(0)
        recyclerView.layoutManager = layoutManager
        recyclerView.addItemDecoration(itemDecoration)
    }

    override fun onDetachedFromWindow() {
        // Grid managers are also LinearLayoutManager, so both layouts save their state. Nothing is
        // stored when the id is blank.
        val lm = (recyclerView.layoutManager as? LinearLayoutManager)
        val state = lm?.onSaveInstanceState()
        if (state != null) {
            if (serialisationId.isNotBlank()) {
                viewModel.getRecyclerViewState()[serialisationId] = state
            }
        }
        super.onDetachedFromWindow()
    }

    fun bindTab(
        tabId: Int,
        tabModel: TabModel,
        imageType: AdapterImageType,
        adapterCallback: LiveTVAdapter.ChannelActionListener,
        viewModelStoreOwner: ViewModelStoreOwner,
        lifecycleOwner: LifecycleOwner,
        adapterType: AdapterType2
    ) {
        // Set before anything else so serialisationId is correct for the restore at the end of
        // this method.
        this.tabId = tabId
        val app = ExApplication.component
        app.inject(this)
        this.lifecycleOwner = lifecycleOwner
        findViewById<TextView>(R.id.empty_view)!!.apply {
            text = translator.translate("sg.ui.library.no_data")
        }

        progressBar.visibility = VISIBLE
        // Obtained from the given store owner, so tabs sharing one owner share the saved
        // scroll-state map.
        viewModel = ViewModelProvider(
            viewModelStoreOwner,
            ExApplication.component.viewModelFactory()
        ).get()

        // Must run before an adapter is attached, because the grid span lookup and item widths
        // depend on it.
        configureLayout(adapterType, imageType)
        val tabQuery = tabModel.collectionRow?.let {
            pagingAdapter = createPagingAdapter(adapterCallback, adapterType) { _ ->
                val query = it.query
                // Skips the request if a retry for this query is already pending, so repeated
                // calls within the 2000 ms wait schedule only one reload.
                if (query != null && pendingQuery[query] != true) {
                    pendingQuery[query] = true
                    this.viewScope.launch {
                        delay(2000)
                        // The cached flow is dropped and the list emptied before launchQuery
                        // starts again from a fresh flow, with the spinner shown in the meantime.
                        viewModel.removeFlow(query)
                        pagingAdapter.submitData(PagingData.empty())
                        progressBar.visibility = VISIBLE
                        launchQuery(query)
                    }
                }
            }
            bindRow(it)
            it.query
        } ?: run {
            observeTabData(tabModel, adapterCallback, adapterType)
            tabModel.title
        }
        // Applies the current flag at once, with a missing flag or value treated as false, and
        // then follows later changes.
        updateEmptyView(viewModel.getEmptyStateFlag(tabQuery)?.value ?: false)
        viewModel.getEmptyStateFlag(tabQuery)?.observe(lifecycleOwner) { shouldShow ->
            updateEmptyView(shouldShow)
        }

        // A saved state is removed once it is applied, so it restores at most once per detach.
        if (this.serialisationId.isNotBlank()) {
            if (viewModel.getRecyclerViewState().containsKey(serialisationId)) {
                val state = viewModel.getRecyclerViewState()[serialisationId]
                viewModel.getRecyclerViewState().remove(serialisationId)
                (this.recyclerView.layoutManager as LinearLayoutManager).onRestoreInstanceState(
                    state
                )
            }
        }
    }

    /**
     * The wait depends on the adapter currently attached, not on how the tab was bound. Returns
     * without scrolling for any other adapter.
     */
    suspend fun scrollToChannel(channelId: String, programId: String) {
        val pos = when (val adapter = recyclerView.adapter) {
            is AssetPagingAdapter -> {
                // Waits until a load state reports prepend as NotLoading, so the snapshot is
                // searched only after loading toward the top has settled.
                pagingAdapter
                    .loadStateFlow
                    .filter { loadState -> loadState.prepend is LoadState.NotLoading }
                    .firstValue()
                adapter.snapshot().items.indexOfFirst { it.id == programId }
            }
            is LiveTVAdapter -> {
                // Wait until the list has channels
                dataLoaded.await()
                // Looks up the channel id in the LiveTVAdapter's channel list; programId is
                // ignored in this mode.
                adapter.getChannels().indexOfFirst { it.channelAsset.id == channelId }
            }
            else -> return
        }

        // -1 means the item was not found, and then no scroll happens; otherwise the item is
        // placed one double space below the leading edge.
        if (pos != -1)
            (recyclerView.layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(
                pos, context.spaceDouble()
            )
    }

    /**
     * Stops collecting the paging flow; it does not cancel a pending retry launched on the view
     * scope.
     */
    fun cancelQueryJob() {
        jobForCancel?.cancel()
    }
}
