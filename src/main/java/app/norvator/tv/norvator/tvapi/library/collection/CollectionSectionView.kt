/*
 * Base for a titled horizontal section: it inflates a shared row layout into itself, caches the
 * views it looks up, and wires a RecyclerView whose adapter and layout manager come from
 * subclasses. Subclasses call bind; the first call configures the list once and later calls only
 * swap in a new adapter.
 */
package app.norvator.tv.norvator.tvapi.library.collection

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.layout.SpacingItemDecoration2
import app.norvator.tv.norvator.model.tvapi.AdapterImageType
import app.norvator.tv.norvator.model.tvapi.AdapterType
import app.norvator.tv.norvator.model.tvapi.components.LibraryFilterComponent
import app.ui.imageoverlay.matchWidthWrapHeight
import app.util.space
import app.util.getSpaceDouble
import nl.wellaria.vlaanderen.R

/**
 * The inflated layout must contain a TextView with id title and a RecyclerView with id
 * section_assets, or the casts below fail.
 */
abstract class CollectionSectionView<Adapter : RecyclerView.Adapter<*>, Data, ViewModel : androidx.lifecycle.ViewModel>(context: Context,
                                                                                                                       val adapterType: AdapterType) : LinearLayout(context) {

    protected var adapter: Adapter? = null

    protected var viewModel: ViewModel? = null

    init {
        orientation = VERTICAL
        View.inflate(context, R.layout.discovery_row_layout, this)
        matchWidthWrapHeight()
    }

    // Views found by id; only views that were found are kept
    val viewCache = mutableMapOf<Int, View>()

    private fun bindAdapter(
            adapterImageType: AdapterImageType,
            showMoreClickListener: ((LibraryFilterComponent) -> Unit)?,
            data: Data
    ) {
        adapter = createAdapter(adapterImageType, showMoreClickListener, data)
        (findCachedView(R.id.section_assets) as RecyclerView).adapter = adapter
    }

    /**
     * Hits are cached and misses are not, so a view that appears later is still found on the next
     * lookup.
     */
    open fun findCachedView(id: Int): View? = viewCache[id] ?: findViewById<View>(id)?.also { viewCache[id] = it }

    protected fun bind(
            data: Data,
            viewModel: ViewModel,
            title: String?,
            adapterImageType: AdapterImageType,
            showMoreClickListener: ((LibraryFilterComponent) -> Unit)? = null
    ) {
        (findCachedView(R.id.title) as TextView).text = title
        this.viewModel = viewModel

        // adapter doubles as the set-up flag: spacing and layout manager are added only while it
        // is null, which keeps a second decoration off the list.
        if (adapter == null) {
            setupRecyclerView(adapterImageType, showMoreClickListener, data)
        } else {
            // A new adapter is created on each later bind rather than feeding data into the old
            // one.
            bindAdapter(adapterImageType, showMoreClickListener, data)
        }
    }

    protected open fun setupRecyclerView(
            adapterImageType: AdapterImageType,
            showMoreClickListener: ((LibraryFilterComponent) -> Unit)? = null,
            data: Data
    ) {
        val horizontalSpace = context.getSpaceDouble()
        val verticalSpace = context.getSpaceDouble()
        val space = context.space()
        // Double spacing between items and on top, single spacing below.
        val spacingItemDecoration = SpacingItemDecoration2(horizontalSpace, topPadding = verticalSpace, bottomPadding = space)
        (findCachedView(R.id.section_assets) as RecyclerView).addItemDecoration(spacingItemDecoration)
        (findCachedView(R.id.section_assets) as RecyclerView).layoutManager = createLayoutManager(adapterImageType)
        (findCachedView(R.id.section_assets) as RecyclerView).setHasFixedSize(true)
        (findCachedView(R.id.section_assets) as RecyclerView).isNestedScrollingEnabled = false
        (findCachedView(R.id.section_assets) as RecyclerView).clipToPadding = false

        // The adapter is attached last, after the layout manager is set.
        bindAdapter(adapterImageType, showMoreClickListener, data)
    }

    /**
     * May return null, in which case the RecyclerView gets no layout manager.
     */
    abstract fun createLayoutManager(adapterImageType: AdapterImageType): RecyclerView.LayoutManager?

    abstract fun createAdapter(
            adapterImageType: AdapterImageType,
            showMoreClickListener: ((LibraryFilterComponent) -> Unit)?,
            data: Data
    ): Adapter?

    protected fun getRecyclerView(): RecyclerView = (findCachedView(R.id.section_assets) as RecyclerView)
}
