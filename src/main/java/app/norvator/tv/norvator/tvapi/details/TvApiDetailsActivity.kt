/*
 * Shows an asset's details as a RecyclerView driven by a DetailsAdapter, with all state held in
 * TvApiDetailsViewModel. onCreate injects dependencies, gives the adapter a DetailsListener built
 * around this screen, starts observing the view model and then reads the intent extras: a passed
 * CurrentAssetInfo is shown at once, an asset id is fetched, and the page position is handed on.
 * Each view model flow writes into an adapter field, and its event flows open assets, play
 * trailers or offer the download quality choice. The remaining public methods are what the
 * listener and rows call back into: playback, PIN results, guarded actions, downloads, back
 * navigation and view lookups.
 */
package app.norvator.tv.norvator.tvapi.details

import app.download.QualityChoiceDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.activity.viewModels
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.player.PlayerStartingPoint
import app.norvator.tv.norvator.model.tvapi.CurrentAssetInfo
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.tvapi.details.view.FloatingRelatedRow
import app.showcase.CollectionBadges as Showcase
import app.ui.finishCompat
import app.util.openAsset
import app.util.playAsset
import injection.TvBaseActivity
import nl.wellaria.vlaanderen.R
import norvaren.PinContract
import norvaren.PinResult
import tv.norvator.download_to_go.exoplayer.model.DownloadState
import javax.inject.Inject
import kotlinx.coroutines.launch

/** Asset details screen: a DetailsAdapter list driven by TvApiDetailsViewModel. */
class TvApiDetailsActivity : TvBaseActivity() {
    @Inject
    lateinit var viewModelFactory: TvApiDetailsViewModelFactory
    /** Kept in the screen's view model store, which clears it when the screen goes. */
    val viewModel: TvApiDetailsViewModel by viewModels {
        // Ignores modelClass and always returns viewModelFactory.get(), so viewModel may only be
        // read after injection has set viewModelFactory.
        object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = viewModelFactory.get() as T
        }
    }
    val mainAdapter = DetailsAdapter()
    val showcase: Showcase by lazy { Showcase.create(this) }
    /**
     * Each PIN launch carries its own doOnResult, which receives the PIN result. Registration
     * happens while the activity is being constructed, which is before it starts, as
     * registerForActivityResult requires.
     */
    val pinContract = registerForActivityResult(PinContract()) { it.doOnResult.invoke(it.pinResult) }
    var currentAsset: ShortAsset? = null
        private set
    private var currentAssetInfo: CurrentAssetInfo? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection must come before observeViewModel reads viewModel, which in turn needs the
        // injected factory.
        ExApplication.appComponent().inject(this)
        ExApplication.appComponent().inject(mainAdapter)
        setContentView(R.layout.activity_tv_api_details)
        mainAdapter.callback = DetailsListener(this)
        findViewById<RecyclerView>(R.id.detailsList)!!.adapter = mainAdapter
        observeViewModel()
        (intent.getSerializableExtra(KEY_SHORT_ASSET) as? CurrentAssetInfo)?.let { viewModel.showAsset(it) }
        intent.getStringExtra(KEY_SHORT_ASSET_ID)?.let { viewModel.loadAsset(it) }
        loadPageContent(
            intent.getStringExtra(KEY_PAGE_ID),
            intent.getStringExtra(KEY_FEED_POS).orEmpty(),
            intent.getStringExtra(KEY_ASSET_POS).orEmpty(),
            intent.getStringExtra(KEY_FEED_ID)
        )
    }

    /** The list follows the view model: the asset, its episode and related rows, the selected row. */
    private fun observeViewModel() {
        // Failed loads are ignored here, so the list keeps whatever it last showed.
        viewModel.currentAssetInfo.observe(this) { result -> result.getOrNull()?.let { showAssetInfo(it) } }
        // The adapter gets episode rows keyed by their type rather than as a flat list.
        lifecycleScope.launch { viewModel.episodeRows.collect { rows -> mainAdapter.episodeRowsMap = rows.groupBy { it.type } } }
        lifecycleScope.launch { viewModel.relatedRows.collect { mainAdapter.relatedRows = it } }
        lifecycleScope.launch { viewModel.selectedRow.collect { mainAdapter.selectedRow = it } }
        lifecycleScope.launch { viewModel.openAssetEvent.collect { openAsset(it, false) } }
        // These fields are plain adapter properties, so each one is followed by update() to
        // redraw.
        lifecycleScope.launch { viewModel.reminderIds.collect { mainAdapter.reminders = it; mainAdapter.update() } }
        lifecycleScope.launch { viewModel.bookmarks.collect { mainAdapter.bookmarks = it; mainAdapter.update() } }
        lifecycleScope.launch { viewModel.buttonModel.collect { mainAdapter.buttonModel = it; mainAdapter.update() } }
        lifecycleScope.launch { viewModel.rentModel.collect { mainAdapter.rentModel = it; mainAdapter.update() } }
        lifecycleScope.launch { viewModel.recordedAssets.collect { mainAdapter.recordedAssets = it; mainAdapter.update() } }
        lifecycleScope.launch { viewModel.trailerEvent.collect { playAsset(it, null, PlayerStartingPoint.TRAILER, false) } }
        lifecycleScope.launch {
            viewModel.downloadRequestEvent.collect { asset ->
                QualityChoiceDialog(this@TvApiDetailsActivity, translator)
                    .showQualityChoice(asset, callback = { chosen, quality -> viewModel.download(chosen, quality) }, onCancelClick = {})
            }
        }
    }

    /**
     * The observer calls this after showAsset has already set the value, so the ids match and
     * nothing reloads. Info arriving with a new id reloads the rows, and the value that reload
     * sets then matches, so there is no loop.
     */
    fun showAssetInfo(info: CurrentAssetInfo) {
        // Another asset opened on this screen (an episode, a related asset) loads its own rows.
        if (viewModel.selectedAsset?.id != info.asset.id) viewModel.showAsset(info)
        currentAssetInfo = info
        currentAsset = info.asset
        mainAdapter.currentShortAsset = info
    }

    fun loadPageContent(pageId: String?, feedPos: String, assetPos: String, feedId: String?) {
        viewModel.loadPage(pageId, feedPos, assetPos, feedId)
    }

    fun refreshAll() = viewModel.refresh()

    /** The sign-in sheet, for restricted playback. */
    fun showLoginDialog() = openLoginDialog()

    /**
     * The starting point comes from the current screen's autoPlay, not from the autoPlay passed in
     * here. With currentAssetInfo.autoPlay true, the result is AUTOSTART.
     */
    fun playAsset(shortAsset: ShortAsset, autoPlay: Boolean, playlist: String?) =
        startPlayback(CurrentAssetInfo(shortAsset, autoPlay, playlist), getStartingPoint())

    /** A series plays its next episode. */
    fun startPlayback(info: CurrentAssetInfo, startingPoint: PlayerStartingPoint) =
        playAsset(viewModel.episode.value ?: info.asset, info.playlist, startingPoint, info.autoPlay)

    /**
     * Returns MANUAL before any asset info has been shown.
     */
    fun getStartingPoint(): PlayerStartingPoint =
        if (currentAssetInfo?.autoPlay == true) PlayerStartingPoint.AUTOSTART else PlayerStartingPoint.MANUAL

    /** Runs onSuccess only after a successful PIN verification. */
    fun onPinChecked(result: PinResult, onSuccess: () -> Unit) {
        // A cancelled or failed verification does nothing.
        if (result == PinResult.SUCCESSFUL_VERIFICATION) onSuccess()
    }

    /**
     * Demo users and users who are not logged in get the sign-in sheet instead, and action never
     * runs.
     */
    fun runGuarded(action: () -> Unit) = viewModel.guardedAction(this, action)

    /**
     * The button is made unclickable at once and made clickable again after the view model's
     * coroutine finishes.
     */
    fun handleDownloadStateFor(state: DownloadState?, shortAsset: ShortAsset, clickableCallback: (Boolean) -> Unit) =
        viewModel.handleDownloadState(state, shortAsset, clickableCallback)

    /**
     * The target is started before finishing, so the screen it leads to opens. A null target only
     * finishes this screen.
     */
    fun handleBack(target: Intent?) {
        target?.let { startActivity(it) }
        finishCompat()
    }

    fun setToolbarVisibility(visible: Boolean) {
        // Throws if the layout has no toolbar view.
        findViewById<View>(R.id.toolbar)!!.isVisible = visible
    }

    fun getToolbarTitle(): TextView? = findViewById(R.id.toolbar_title)

    fun getFloatingRelatedRow(): FloatingRelatedRow? = findViewById(R.id.floating_related_row)

    /**
     * This is the same listener set in onCreate, so the floating row reports through the same path
     * as the list rows.
     */
    fun getFloatingRelatedRowCallback(): FloatingRelatedRow.RowCallback = mainAdapter.callback

    fun findCachedViewById(id: Int): View? = findViewById(id)

    /**
     * Extra names read in onCreate. The feed and asset positions fall back to empty strings when
     * they are missing.
     */
    companion object {
        private const val KEY_SHORT_ASSET = "key_short_asset"
        private const val KEY_SHORT_ASSET_ID = "key_short_asset_id"
        private const val KEY_PAGE_ID = "key_page_id"
        private const val KEY_FEED_ID = "key_feed_id"
        private const val KEY_FEED_POS = "key_feed_pos"
        private const val KEY_ASSET_POS = "key_asset_pos"
    }
}
