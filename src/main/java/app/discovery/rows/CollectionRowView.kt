/*
 * Inflates the row layout, which has a subheader and a horizontal RecyclerView of assets backed by
 * an AssetAdapter. bind stores the row id and model, sets the title, builds the recycler on the
 * first bind only, then submits the asset list. Scroll position is kept in the model's
 * nestedRecyclerViewState, keyed by the id as a string. onDetachedFromWindow saves the layout
 * manager's state there, and the next setup or bind restores it and removes it. findCachedView
 * keeps looked-up child views in viewCache.
 */
package app.discovery.rows

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.IdRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.norvator.tv.norvator.model.tvapi.AdapterImageType
import app.norvator.tv.norvator.model.tvapi.AdapterType
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortNav

import adapterimage.AdapterImageSizer

import app.asset.list.AssetAdapter
import app.layout.SpacingItemDecoration2
import app.series.SeriesLabelProvider
import app.util.space
import app.util.getSpaceDouble
import app.util.getSpaceQuadruple

import nl.wellaria.vlaanderen.R

class CollectionRowView(private val seriesVodSubtitleProvider: SeriesLabelProvider, private val onNavAssetCallback: (ShortNav) -> Unit, context: Context) : LinearLayout(context) {

    /**
     * Only non-null lookups are stored, so an id that is not found is searched again on every
     * call.
     */
    val viewCache = mutableMapOf<Int, View>()

    private var adapter: AssetAdapter? = null
    private var model : SearchViewModel? = null

    /**
     * -1 means not yet bound; getSerialisationId then yields "", which skips both saving and
     * restoring.
     */
    private var id: Int = -1

    init {
        orientation = VERTICAL
        inflate(context, R.layout.discovery_row_layout, this)
    }



    /**
     * Runs only while adapter is null, so the item decoration is added once and the image type and
     * sizer come from the first bind.
     */
    private fun setUpRecycler(adapterImageType : AdapterImageType) {
        val mLayoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)

        val space: Int = context.getSpaceDouble()
        val spaceQuadruple: Int = context.getSpaceQuadruple()
        val space8dp: Int = context.space()


        // Double spacing on the sides, quadruple spacing below and single spacing above each item.
        val itemDecoration = SpacingItemDecoration2(horizontalPadding = space, bottomPadding = spaceQuadruple, topPadding = space8dp)

        findCachedView<RecyclerView>(R.id.discovery_row_recycler)!!.addItemDecoration(itemDecoration)


        findCachedView<RecyclerView>(R.id.discovery_row_recycler)!!.layoutManager = mLayoutManager
        findCachedView<RecyclerView>(R.id.discovery_row_recycler)!!.setHasFixedSize(true)
        findCachedView<RecyclerView>(R.id.discovery_row_recycler)!!.isNestedScrollingEnabled = false

        val adapterType = AdapterType.LINEAR
        val adapterImageSizer = AdapterImageSizer(adapterImageType, context)

        adapter = AssetAdapter(adapterImageType, adapterType, adapterImageSizer, onNavAssetCallback = onNavAssetCallback, seriesVodSubtitleProvider = seriesVodSubtitleProvider)

        findCachedView<RecyclerView>(R.id.discovery_row_recycler)!!.adapter = adapter


        // Restore the scroll position saved for this row, then drop it from the model
        model?.let{model ->
            if (getSerialisationId().isNotBlank() && model.nestedRecyclerViewState.containsKey(getSerialisationId())) {
                // The state is read and then removed, so a saved position is applied once.
                val state = model.nestedRecyclerViewState.get(getSerialisationId())
                model.nestedRecyclerViewState.remove(getSerialisationId())
                (findCachedView<RecyclerView>(R.id.discovery_row_recycler)!!.layoutManager as LinearLayoutManager).onRestoreInstanceState(state)
            }
        }

    }


    /**
     * For example, id 3 gives "3" and id -1 gives "".
     */
    private fun getSerialisationId(): String {
        if (id < 0)
            return ""
        else
            return id.toString()
    }

    /**
     * The cast is unchecked, so asking for the wrong view type fails only when the result is used.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : View> findCachedView(@IdRes id: Int): T? = viewCache[id] as T? ?: findViewById<T>(id)?.also { viewCache[id] = it }


    fun bind(id: Int, model : SearchViewModel, title: String, assets: List<ShortAsset>, adapterImageType : AdapterImageType) {

        // These must be set before setUpRecycler, which reads model and the id for the restore.
        this.id = id
        this.model = model

        (findCachedView<TextView>(R.id.discovery_subheader) as TextView).setText(title)

        // The recycler is set up only once per view instance, so the decoration is added once.
        // Later binds restore this row's saved scroll state below, if any, and swap the list.
        if (adapter == null)
            setUpRecycler(adapterImageType)
        else if (getSerialisationId().isNotBlank())
            // remove returns the stored state, so it is applied and cleared in one step.
            model.nestedRecyclerViewState.remove(getSerialisationId())?.let { state ->
                (findCachedView<RecyclerView>(R.id.discovery_row_recycler)!!.layoutManager as LinearLayoutManager).onRestoreInstanceState(state)
            }

        // The new assets replace whatever this reused view showed for its previous row.
        adapter?.submitList(assets)
    }


    override fun onDetachedFromWindow() {

        model?.let{model ->
            if (getSerialisationId().isNotBlank()){
                // The safe casts mean nothing is saved if the recycler or a LinearLayoutManager is
                // missing.
                var state = (findCachedView<RecyclerView>(R.id.discovery_row_recycler)?.layoutManager as? LinearLayoutManager)?.onSaveInstanceState()
                if (state != null){
                    model.nestedRecyclerViewState.put(
                        getSerialisationId(),
                        state
                    )
                }
            }
        }

        // The state is saved first, while the recycler is still attached.
        super.onDetachedFromWindow()
    }
}
