/*
 * Shows asset owners as a horizontal, snapping row of landscape images and routes owner selection
 * back to the caller. createLayoutManager and createAdapter override the base section view, and
 * bindOwners attaches a snap helper, observes the view model's owner state and fills the adapter.
 * Clicks flow from the adapter's stream into the view model through subscribeOwnerClicks. Each
 * populated owner state the view model then publishes is handed to filterOnOwner.
 */
package app.assetowner

import android.content.Context
import android.view.Gravity
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.showcase.GravitySnapHelper
import app.norvator.tv.norvator.model.tvapi.AdapterImageType
import app.norvator.tv.norvator.model.tvapi.AdapterType
import app.norvator.tv.norvator.model.tvapi.AssetOwner
import app.norvator.tv.norvator.model.tvapi.CollectionRow
import app.norvator.tv.norvator.model.tvapi.RenderType
import app.norvator.tv.norvator.model.tvapi.ViewState
import app.norvator.tv.norvator.model.tvapi.components.LibraryFilterComponent
import app.norvator.tv.norvator.tvapi.library.collection.CollectionSectionView
import app.util.getSpaceDouble
import adapterimage.AdapterImageSizer
import app.di3.TranslationService
import app.viewmodel.library.LibraryViewModel

class OwnerCollectionView(context: Context, private val translator: TranslationService) : CollectionSectionView<OwnerListAdapter, List<Pair<AssetOwner,
        CollectionRow>>, LibraryViewModel>(
    context, AdapterType.HORIZONTAL
) {

    /**
     * Falls back to an empty string when the key has no translation, so the default label is never
     * null.
     */
    private fun getCollectionLabel() = translator.translate("sg.ui.vod.owners").orEmpty()

    override fun createLayoutManager(adapterImageType: AdapterImageType): RecyclerView.LayoutManager {
        return LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
    }

    override fun createAdapter(
        adapterImageType: AdapterImageType,
        showMoreClickListener: ((LibraryFilterComponent) -> Unit)?,
        data: List<Pair<AssetOwner, CollectionRow>>
    )
            : OwnerListAdapter {
        // The width comes from the sizer for the regular render type at the given image type, and
        // every item in the row shares it.
        val landscapeSize = AdapterImageSizer(adapterImageType, context).getImageWidth(RenderType.Regular)
        val adapter =
            OwnerListAdapter(
                landscapeSize,
                adapterImageType
            )
        // Skipped when no view model is set, in which case owner clicks reach no subscriber.
        viewModel?.subscribeOwnerClicks(
            adapter.getOwnerClickStream()
        )
        return adapter
    }

    fun bindOwners(
        owners: List<Pair<AssetOwner, CollectionRow>>,
        viewModel: LibraryViewModel,
        lifecycleOwner: LifecycleOwner,
        label: String = getCollectionLabel(),
        filterOnOwner: (Pair<AssetOwner, CollectionRow>) -> Unit
    ) {
        bind(owners, viewModel, label, AdapterImageType.LANDSCAPE, null)
        val width = context.getSpaceDouble()
        val snapHelper = GravitySnapHelper(Gravity.START, width)
        // A RecyclerView keeps one fling listener; clearing it first lets a new snap helper attach
        // on every call to bindOwners.
        getRecyclerView().onFlingListener = null
        snapHelper.attachToRecyclerView(getRecyclerView())
        observeOwners(viewModel, lifecycleOwner, filterOnOwner)
        updateAdapter(owners)
    }

    private fun observeOwners(
        viewModel: LibraryViewModel,
        lifecycleOwner: LifecycleOwner,
        filterOnOwner: (Pair<AssetOwner, CollectionRow>) -> Unit
    ) {
        with(viewModel.ownerViewState) {
            // Drops earlier observers for this owner, so repeated binds don't call filterOnOwner
            // several times for one state change.
            removeObservers(lifecycleOwner)
            observe(lifecycleOwner) { onViewStateChanged(filterOnOwner, it) }
        }
    }

    private fun onViewStateChanged(filterOnOwner: (Pair<AssetOwner, CollectionRow>) -> Unit, it: ViewState<Pair<AssetOwner, CollectionRow>>) {
        // Any other state is ignored; only a populated state carries the selected owner pair.
        if (it is ViewState.Populated) {
            val data = it.data
            filterOnOwner(data)
        }
    }

    private fun updateAdapter(owners: List<Pair<AssetOwner, CollectionRow>>) {
        adapter?.setOwners(owners)
    }
}
