/*
 * Fills a RecyclerView with the collection rows of one named library collection, optionally led by
 * a single header item. setOwners copies the rows from LibraryViewModel. The header is either a
 * list of owners or, while an owner filter is active, the selected owner's artwork, and the list
 * redraws each time the view model's currentOwner emits. Rows and the owner header share one
 * RecycledViewPool for their inner lists. A row that asks to be removed is dropped from the view
 * model and from the local copy, and its removal is notified with an offset for the header.
 */
package app.viewmodel.library

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import app.assetowner.OwnerCollectionView
import app.norvator.tv.norvator.ds.models.owner.getIcon
import app.norvator.tv.norvator.model.tvapi.AdapterImageType
import app.norvator.tv.norvator.model.tvapi.AssetOwner
import app.norvator.tv.norvator.model.tvapi.CollectionRow
import app.norvator.tv.norvator.model.tvapi.components.LibraryFilterComponent
import app.norvator.tv.norvator.tvapi.library.collection.GridCollectionRowView
import app.di3.TranslationService
import app.series.SeriesLabelProvider
import app.ui.imageoverlay.inflateLayout
import ds.glide.GradientMaskTransformation
import ds.glide.loadImageWithTransform
import nl.wellaria.vlaanderen.R

@Suppress("UNCHECKED_CAST")
class LibraryCollectionAdapter(
    private val translator: TranslationService,
    private val collectionName: String,
    private val imageType: AdapterImageType,
    private val libraryViewModel: LibraryViewModel,
    private val fragmentViewLifecycleOwner: LifecycleOwner,
    private val seriesVodSubtitleProvider: SeriesLabelProvider,
    private val showMoreClickListener: (LibraryFilterComponent) -> Unit,
    private val filterOnOwner: (Pair<AssetOwner, CollectionRow>) -> Unit
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Owner shown by the logo header. It stays null until currentOwner first emits, and until then
     * the header binds nothing.
     */
    private var currentOwner: AssetOwner? = null
    /**
     * Local copy of the view model's rows for collectionName; every position after the header
     * indexes into it.
     */
    private val collections = ArrayList<CollectionRow>()
    /**
     * Owner/row pairs handed to the owner header. A setOwners call with null keeps them.
     */
    private val owners: MutableList<Pair<AssetOwner, CollectionRow>> = mutableListOf()
    /**
     * Set on the inner section_assets list of each row and owner header, so their item views can
     * be reused across rows.
     */
    private val viewPool = RecyclerView.RecycledViewPool()
    private fun onOwnerSelected(owner: AssetOwner) {
        setCurrentOwner(owner)
    }

    init {
        // Rows are loaded before the observer is attached. Observing with the fragment view's
        // lifecycle stops updates once that view is gone.
        setOwners()

        libraryViewModel.currentOwner.observe(fragmentViewLifecycleOwner, Observer { owner ->
            onOwnerSelected(owner)
        })
    }

    private fun hasOwnerHeader(): Boolean {
        return libraryViewModel.showOwners
    }

    private fun removeCollection(collectionRow: CollectionRow) {
        // The position comes from the view model's list before the row is removed. If the row is
        // not found there, nothing is removed or notified.
        val position =
            (libraryViewModel.getLibraryCollectionRowsByName(collectionName)?.collections?.indexOf(
                collectionRow
            )
                ?: -1).takeIf { it != -1 } ?: return
        libraryViewModel.removeCollectionRow(collectionRow, collectionName)
        collections.remove(collectionRow)
        // Shifts past the header: removing row index 2 while owners are shown notifies adapter
        // position 3.
        notifyItemRemoved(position + (if (libraryViewModel.showOwners) 1 else 0))
    }

    private fun setCurrentOwner(owner: AssetOwner) {
        currentOwner = owner
        notifyDataSetChanged()
    }

    /**
     * Example: 4 rows with owners shown gives 5 items.
     */
    override fun getItemCount(): Int = collections.size + if (hasOwnerHeader()) 1 else 0

    /**
     * Only position 0 can be a header: -1 for the owner list and -2 for the selected owner's logo.
     * Every row uses the ordinal of the collection's imageType, or 0 when the collection is not
     * found, so row types never collide with the negative header types.
     */
    override fun getItemViewType(position: Int): Int {
        if (position == 0 && libraryViewModel.showOwners) {
            if (libraryViewModel.isOwnerFilter) return -2
            return -1
        }

        return libraryViewModel.getLibraryCollectionRowsByName(collectionName)?.imageType?.ordinal
            ?: 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (getItemViewType(position) == -1) {
            (holder as OwnerViewHolder).bindOwners(
                owners,
                libraryViewModel,
                fragmentViewLifecycleOwner,
                filterOnOwner
            )
        } else if (getItemViewType(position) == -2) {
            // Binds nothing while no owner has been selected yet.
            currentOwner?.let {
                (holder as OwnerLogoViewHolder).bindOwner(it, libraryViewModel)
            }
        } else {
            // Skips row binding while the local copy is still empty.
            if(collections.isEmpty()) return

            // Subtracts the header slot, so with owners shown position 1 reads collections[0]. A
            // row's own imageType overrides the adapter's.
            val collectionRow = collections[position - if (hasOwnerHeader() && position != 0) 1 else 0]
            (holder as CollectionRowViewHolder).bindCollectionRow(
                collectionRow,
                collectionRow.imageType ?: this.imageType,
                libraryViewModel,
                fragmentViewLifecycleOwner,
                { collectionRowRemoval ->
                    // Removal is posted to the item view's message queue
                    holder.itemView.post { removeCollection(collectionRowRemoval) }
                },
                showMoreClickListener
            )
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Keys match getItemViewType: -1 and -2 build the headers, and any other value builds a
        // grid row view.
        return when (viewType) {
            -1 -> OwnerViewHolder(
                OwnerCollectionView(
                    parent.context,
                    translator
                ), viewPool
            )

            -2 -> {
                OwnerLogoViewHolder(
                    parent.inflateLayout(
                        R.layout.owner_logo_layout
                    )
                )
            }

            else -> CollectionRowViewHolder(
                GridCollectionRowView(seriesVodSubtitleProvider, parent.context),
                viewPool
            )
        }
    }

    /**
     * Passing null keeps the current owner list and only re-reads the rows. The rows are replaced
     * only when the view model finds collectionName, and the whole list is redrawn either way.
     */
    fun setOwners(owners: List<Pair<AssetOwner, CollectionRow>>? = null) {
        owners?.let {
            this@LibraryCollectionAdapter.owners.clear()
            this@LibraryCollectionAdapter.owners.addAll(it)
        }
        libraryViewModel.getLibraryCollectionRowsByName(collectionName)?.let {
            collections.clear()
            collections += it.collections
        }

        notifyDataSetChanged()
    }

    class OwnerViewHolder(itemView: OwnerCollectionView, viewPool: RecyclerView.RecycledViewPool) :
        RecyclerView.ViewHolder(itemView) {

        init {
            // Throws at creation if the owner view lacks a section_assets list.
            itemView.findViewById<RecyclerView>(R.id.section_assets)!!
                .setRecycledViewPool(viewPool)
        }

        fun bindOwners(
            owners: List<Pair<AssetOwner, CollectionRow>>,
            viewModel: LibraryViewModel,
            lifecycleOwner: LifecycleOwner,
            filterOnOwner: (Pair<AssetOwner, CollectionRow>) -> Unit
        ) = (itemView as OwnerCollectionView).bindOwners(owners, viewModel, lifecycleOwner, filterOnOwner = filterOnOwner)

        companion object OwnerViewHolderCompanion
    }

    class OwnerLogoViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        private val bgImage = itemView.findViewById<ImageView>(R.id.owner_bg_image)!!
        private val logoImage = itemView.findViewById<ImageView>(R.id.owner_image_view)!!
        /**
         * The background is the hero image built from the owner's id, drawn under a gradient mask.
         * The logo falls back to the default owner icon when loading fails.
         */
        fun bindOwner(owner: AssetOwner, viewModel: LibraryViewModel) {
            val url = viewModel.buildOwnerHeroUrl(owner.id)
            bgImage.loadImageWithTransform(url) { transform(GradientMaskTransformation()) }
            logoImage.loadImageWithTransform(owner.getIcon()) {
                error(R.drawable.owner_default_icon_2)
            }
        }

        companion object OwnerLogoViewHolderCompanion
    }

    class CollectionRowViewHolder(
        itemView: GridCollectionRowView,
        viewPool: RecyclerView.RecycledViewPool
    ) :
        RecyclerView.ViewHolder(itemView) {

        init {
            itemView.findViewById<RecyclerView>(R.id.section_assets)!!
                .setRecycledViewPool(viewPool)
        }

        fun bindCollectionRow(
            collectionRow: CollectionRow?,
            imageType: AdapterImageType,
            libraryViewModel: LibraryViewModel,
            fragmentViewLifecycleOwner: LifecycleOwner,
            removeRowCallback: (collectionRow: CollectionRow) -> Unit,
            showMoreClickListener: (LibraryFilterComponent) -> Unit

        ) {
            // A null row leaves the view showing whatever it was last bound to.
            collectionRow?.let {
                (itemView as GridCollectionRowView).bindCollectionRow(
                    collectionRow,
                    imageType,
                    libraryViewModel,
                    fragmentViewLifecycleOwner,
                    removeRowCallback,
                    showMoreClickListener
                )
            }
        }
    }

}
