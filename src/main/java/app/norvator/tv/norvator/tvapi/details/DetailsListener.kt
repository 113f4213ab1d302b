/*
 * Routes user events from the details screen to its activity, view model and main adapter, and
 * opens bottom sheets or dialogs on the activity's fragment manager. Most callbacks are one-line
 * forwards. onRefreshAction is the playback path. In the activity's lifecycle scope, a restricted
 * asset shows the login dialog and stops. Otherwise a required PIN is verified before playback
 * starts at a starting point captured beforehand. onRentAction reuses that path when the rent
 * result asks to play, and onScrolled keeps the adapter position and the floating related row in
 * step.
 */
package app.norvator.tv.norvator.tvapi.details

import app.details.actions.ActionsBottomSheet
import app.adapter.item.ListItem
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.norvator.tv.norvator.model.tvapi.DetailsAssetRow
import app.norvator.tv.norvator.model.tvapi.DetailsItem
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortPvr
import app.norvator.tv.norvator.model.tvapi.ShortVod
import app.norvator.tv.norvator.model.vod.RentModel
import app.norvator.tv.norvator.tvapi.details.view.DetailsActionView
import app.norvator.tv.norvator.tvapi.details.view.FloatingRelatedRow
import app.cast.ui2.CastDialogFragment
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import app.login.viewmodel.GenericActionsBottomSheet
import norvaren.PinAction
import norvaren.PinContractData
import app.prefs2.seriesAssetId
import app.prefs2.getTitleOrSeriesTitle
import nl.wellaria.vlaanderen.R
import app.details.RowSelectionModel
import tv.norvator.download_to_go.exoplayer.model.DownloadState
import app.ui.finishCompat
import app.util.getScreenName

class DetailsListener(private val activity: TvApiDetailsActivity) : DetailsCallbacks.ActionCallback {

    fun finishActivity() {
        activity.finishCompat()
    }

    fun refreshDetails() {
        activity.refreshAll()
    }

    override fun onAssetClicked(shortAsset: ShortAsset) {
        // The click is not handled here: it goes through the view model's guardedAction wrapped in
        // an AssetDialogAction.
        activity.viewModel.guardedAction(activity, AssetDialogAction(activity, shortAsset))
    }

    override fun onPlayAsset(shortAsset: ShortAsset, autoPlay: Boolean, playlist: String) {
        activity.playAsset(shortAsset, autoPlay, playlist)
    }

    /**
     * Reads the adapter's xPosition, which onScrolled updates through setXPosition.
     */
    override val scrollPosition: Int?
        get() = activity.mainAdapter.xPosition

    override fun setActionsVisible(visible: Boolean) {
        // Visibility is inverted: showing the actions hides the toolbar, and hiding them shows it.
        activity.setToolbarVisibility(!visible)
    }

    override fun onRecordAsset(shortAsset: ShortAsset) {
        activity.viewModel.recordAsset(shortAsset)
    }

    override fun onItemsLoaded(itemData: ListItem<RowSelectionModel>) {
        // Nothing happens when the activity has no floating related row. Binding is posted so it
        // runs later on the row's thread rather than inside this callback.
        activity.getFloatingRelatedRow()?.also { floatingRow ->
            floatingRow.post { bindRelatedRow(floatingRow, itemData, activity) }
        }
    }

    companion object {
        private fun bindRelatedRow(row: FloatingRelatedRow, itemData: ListItem<RowSelectionModel>, activity: TvApiDetailsActivity) {
            // Raised in z-order within its parent before binding, so the floating row draws above
            // its siblings.
            row.bringToFront()
            row.bindData(itemData.data, activity.getFloatingRelatedRowCallback())
        }
    }

    override fun onRowSelected(detailsAssetRow: DetailsAssetRow) {
        activity.viewModel.selectAssetRow(detailsAssetRow)
    }

    override fun onDownloadAction(state: DownloadState?, shortAsset: ShortAsset, clickableCallback: (Boolean) -> Unit) {
        // Users who must sign in get the sign-in sheet instead, and in that branch
        // clickableCallback is never invoked.
        if (activity.viewModel.isSignInRequired) {
            GenericActionsBottomSheet(GenericActionsBottomSheet.Model.SignInModel).show(activity.supportFragmentManager, null)
        } else {
            activity.handleDownloadStateFor(state, shortAsset, clickableCallback)
        }
    }

    override fun onVodAction(shortVod: ShortVod) {
        activity.viewModel.openVod(shortVod)
    }

    override fun onTitleAction(title: String) {
        // Skipped when the activity has no toolbar title view.
        activity.getToolbarTitle()?.text = title
    }

    override fun onInfoAction(shortAsset: ShortAsset) {
        activity.viewModel.showInfo(shortAsset)
    }

    override fun onSeasonSelected(position: Int) {
        // The season title is read for the new position before the adapter's selected season
        // changes. Both series fields are tracked as null when no asset is selected.
        val seasonTitle = activity.mainAdapter.getSeasonTitle(position)
        val selectedAsset = activity.viewModel.selectedAsset
        activity.viewModel.selectionTracker.track(
            seasonTitle = seasonTitle,
            seriesId = selectedAsset?.let { asset -> asset.seriesAssetId },
            seriesName = selectedAsset?.let { asset -> asset.getTitleOrSeriesTitle() }
        )
        activity.mainAdapter.selectedSeason = position
    }

    override fun onItemSelected(key: String) {
        activity.mainAdapter.selectRowByKey(key)
    }

    override fun onItemAction(detailsItem: DetailsItem) {
        CastDialogFragment(detailsItem).show(activity.supportFragmentManager, null)
    }

    override fun onSeriesAction(shortAsset: ShortAsset) {
        activity.runGuarded { activity.viewModel.openAsset(shortAsset, activity.getScreenName()) }
    }

    /** Rows are sized from the list's width. */
    override val spanCount: Int
        get() = getRowWidth()

    override fun getRowWidth(): Int {
        // Uses the details list's width when the view is found, otherwise the screen width in
        // pixels. A list found before layout returns its width of 0 as is, because only null falls
        // back.
        return (activity.findCachedViewById(R.id.detailsList) as RecyclerView?)?.width ?: activity.resources.displayMetrics.widthPixels
    }

    override fun onBackAction() {
        activity.handleBack(activity.viewModel.backTarget)
    }

    override fun onCastAction(shortAsset: ShortAsset) {
        activity.runGuarded { activity.viewModel.removeAsset(shortAsset) }
    }

    override fun onRefreshAction() {
        // Does nothing unless the current asset info is present and holds a successful result.
        activity.viewModel.currentAssetInfo.value?.getOrNull()?.also { currentAssetInfo ->
            (activity.lifecycleScope).launch {
                // The restriction check uses the activity's current asset when set, otherwise the
                // loaded info's asset. A restricted asset shows the login dialog and nothing
                // plays.
                if (activity.canPlayAsset.isPlaybackRestricted(activity.currentAsset ?: currentAssetInfo.asset)) {
                    activity.showLoginDialog()
                    return@launch
                }
                // The PIN check always uses the loaded info's asset, not activity.currentAsset.
                val pinRequired = activity.viewModel.isPinRequired(currentAssetInfo.asset)
                // Read before any PIN prompt, so playback after verification starts at the
                // position captured here.
                val startingPoint = activity.getStartingPoint()
                if (pinRequired) {
                    // onPinChecked gets the PIN result and the playback lambda, which it runs or
                    // skips.
                    activity.pinContract.launch(
                        PinContractData(
                            pinAction = PinAction.VERIFY,
                            doOnResult = { activity.onPinChecked(it) { activity.startPlayback(currentAssetInfo, startingPoint) } }
                        )
                    )
                } else {
                    activity.startPlayback(currentAssetInfo, startingPoint)
                }
            }
        }
    }

    override fun onScrolled(scrollX: Int, scrollY: Int) {
        // The position is stored first so scrollPosition returns the new value, then the floating
        // row, if present, scrolls to its selected item.
        activity.mainAdapter.setXPosition(scrollX)
        activity.getFloatingRelatedRow()?.scrollToSelectedItem()
    }

    override fun onPvrAction(shortRecordPvr: ShortPvr) {
        activity.viewModel.handlePvr(shortRecordPvr)
    }

    override fun onRentAction(rentModel: RentModel) {
        activity.lifecycleScope.launch {
            // Playback restarts only if the rent result says play and the coroutine is still
            // active once rentAsset returns.
            if (activity.viewModel.rentAsset(activity, rentModel).isPlay && isActive) {
                onRefreshAction()
            }
        }
    }

    override fun onActionsClicked(actions: List<DetailsActionView.ActionItem>, asset: ShortAsset) {
        ActionsBottomSheet(activity.translator, activity.viewModel.actionsModel, actions, asset).show(activity.supportFragmentManager, null)
    }

    override fun loadNextRelated(detailsAssetRow: DetailsAssetRow, doAfterLoad: () -> Unit) {
        // doAfterLoad is handed to the view model unchanged, so it decides when it runs.
        activity.viewModel.loadRelated(detailsAssetRow, doAfterLoad)
    }
}
