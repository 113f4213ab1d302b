/*
 * Binds one ShortAsset into a library list cell: title, subtitle, asset and time labels, overlay,
 * image and, for a series episode airing now, a live progress bar. A click either opens the
 * enclosing row's filter, when show-more mode is on and the adapter supplies a row and a handler,
 * or starts playback through ComponentNavigator. Most display and click decisions read optional
 * traits off bindingAdapter through safe casts, so each getter yields null or false when the
 * adapter lacks that trait. The subtitle step is suspending and runs in a coroutine on the
 * inherited scope, so its text may be applied after the other binding steps.
 */
package app.norvator.tv.norvator.tvapi.library.collection

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.adapter.item.ListItemData
import app.adapter.item.ExpandableRow
import app.adapter.item.LibraryFilterRow
import app.adapter.item.Selectable
import app.asset.list.AssetAdapter
import app.asset.list.AssetViewHolder
import app.base2.ComponentNavigator
import app.series.SeriesLabelProvider
import app.showcase.buildFont
import app.norvator.tv.norvator.common.ui.tv.ProgramView
import app.norvator.tv.norvator.model.tvapi.AdapterImageType
import app.norvator.tv.norvator.model.tvapi.AdapterType
import app.norvator.tv.norvator.model.tvapi.CollectionRow
import app.norvator.tv.norvator.model.tvapi.PlaceholderAsset
import app.norvator.tv.norvator.model.tvapi.QueryParams
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortSeriesEpg
import app.norvator.tv.norvator.model.tvapi.components.LibraryFilterComponent
import app.norvator.tv.norvator.model.tvapi.isAutoPlay
import app.prefs2.getSeriesSubtitle
import app.util.getScreenName
import app.util2.DateTimeUtils
import java.util.Locale
import kotlinx.coroutines.launch
import nl.wellaria.vlaanderen.R
import org.joda.time.DateTime

/**
 * locale is used only when building the time label; null is passed through as is.
 */
class AssetItemViewHolder(
    parent: ViewGroup,
    viewType: Int,
    adapterType: AdapterType,
    private val locale: Locale? = null
) : AssetViewHolder(parent, viewType, adapterType) {

    private val title: TextView? = itemView.findViewById(R.id.asset_title)
    private val subtitle: TextView? = itemView.findViewById(R.id.asset_subtitle)
    private val labelView: TextView? = itemView.findViewById(R.id.asset_label)
    private val timeLabelView: TextView? = itemView.findViewById(R.id.time_label)
    private val showMoreLabel: TextView? = itemView.findViewById(R.id.show_more)
    private val programView: ProgramView? = itemView.findViewById(R.id.program_progress)

    init {
        // The show-more icon is a bottom compound drawable built from an icon-font code; doing it
        // in init builds it once per holder rather than on every bind.
        showMoreLabel?.setCompoundDrawablesWithIntrinsicBounds(null, null, null, buildFont(itemView.context, "e95a"))

    }

    /**
     * Clears the bar by refreshing it with null; the string argument is not read.
     */
    private fun resetProgramView(programView: ProgramView, s: String) {
        programView.refreshProgress(null)
    }

    /**
     * Placeholder assets return before any view is touched or a click listener is set. The row and
     * handler are read once here and captured by the listener, so a click uses the adapter state
     * as it was at bind time.
     */
    fun bindAsset2(shortAsset: ShortAsset, adapterImageType: AdapterImageType, shouldShowShowMore: Boolean = false) {
        if (shortAsset is PlaceholderAsset) return
        bindDetails(shortAsset, shouldShowShowMore, adapterImageType)
        shortAsset.bindAssetLabels(labelView, timeLabelView, locale)

        val adapterRow = getAdapterRow()
        val rowClickFunction = getRowClickHandler()

        itemView.setOnClickListener {
            onItemClick(shouldShowShowMore, adapterRow, rowClickFunction, adapterImageType, shortAsset, it)
        }
    }

    override fun bind(itemData: ShortAsset, callback: AssetAdapter.NavAssetCallback?, payloads: List<Bundle>?) {
        bindAsset2(itemData, imageType)
    }

    private fun onItemClick(
        showShowMore: Boolean,
        adapterRow: CollectionRow?,
        rowClickFunction: ((LibraryFilterComponent) -> Unit)?,
        imageType: AdapterImageType,
        item: ShortAsset,
        itemView: View
    ) {
        // With 'show more' shown the row's filter is opened, otherwise the asset is played
        if (showShowMore && adapterRow != null && rowClickFunction != null) {
            // A blank or null query falls back to the collection's own name and params; for
            // example, a row with query "" is sent with title set to collection.name and query set
            // to null.
            val actualCollectionRow = when (adapterRow.query.isNullOrBlank()) { //Fallback for requests without query
                true -> adapterRow.withCollectionParams()
                false -> adapterRow
            }

            rowClickFunction.invoke(
                LibraryFilterComponent(
                    actualCollectionRow.title,
                    actualCollectionRow.label,
                    actualCollectionRow.query,
                    actualCollectionRow.queryParams,
                    imageType,
                )
            )

        } else {
            // The position passed is 1-based: absoluteAdapterPosition 0 becomes 1.
            ComponentNavigator.playAsset(
                context,
                context.getScreenName(),
                item,
                getAdapterLabel(),
                isAutoPlay(),
                getAdapterKey(),
                getAdapterCount(),
                absoluteAdapterPosition+1,
                getAdapterTag()
            )
        }
    }

    /**
     * When the adapter is not an AssetAdapter, the isAutoPlay extension is called on null.
     */
    private fun isAutoPlay(): Boolean = (bindingAdapter as? AssetAdapter)?.clickAction.isAutoPlay()

    private fun getAdapterRow(): CollectionRow? = (bindingAdapter as? LibraryFilterRow)?.collectionRow

    /**
     * Only title, queryParams and query change; the other fields are copied. Sort and group come
     * from the collection params and the middle QueryParams argument is null. A missing collection
     * gives a null title and null sort and group.
     */
    private fun CollectionRow.withCollectionParams() = copy(
        title = this.collection?.name,
        queryParams = QueryParams(this.collection?.params?.sort,
            null,
            this.collection?.params?.group),
        query = null
    )

    private fun getAdapterTag(): String? = (bindingAdapter as? ListItemData)?.title

    private fun getAdapterCount(): Int? = (bindingAdapter as? ListItemData)?.countProvider?.invoke()

    private fun getAdapterKey(): String? = (bindingAdapter as? ListItemData)?.imageUrl

    private fun getAdapterLabel(): String? = (bindingAdapter as? ListItemData)?.subtitle

    private fun getAdapterConfig(): SeriesLabelProvider? = (bindingAdapter as? ExpandableRow)?.actions

    private fun getAdapterFlag(): Boolean? = (bindingAdapter as? Selectable)?.isEnabled

    private fun getAdapterSecondaryFlag(): Boolean? = (bindingAdapter as? Selectable)?.isSelected

    /**
     * The handler exists only for LibraryFilterRow adapters; without it every click plays the
     * asset.
     */
    private fun getRowClickHandler(): ((LibraryFilterComponent) -> Unit)? =
        (bindingAdapter as? LibraryFilterRow)?.onFilterChanged

    private fun isShowFlag(): Boolean = (bindingAdapter as? ListItemData)?.isHighlighted ?: false

    private fun isAdapterEnabled(): Boolean = (bindingAdapter as? ExpandableRow)?.isEditable ?: false

    private suspend fun updateSubtitleEntry(shortAsset: ShortAsset, showShowMore: Boolean) {

        title?.let {
            it.text = shortAsset.title
            // The title is hidden when the adapter's isSelected is true or show-more mode is on; a
            // null flag counts as not selected.
            it.visibility = if (getAdapterSecondaryFlag() != true && !showShowMore) View.VISIBLE else View.GONE
        }

        subtitle?.let {
            it.text = shortAsset.getSeriesSubtitle(
                isAdapterEnabled(),
                isShowFlag(),
                getAdapterConfig()
            )
            // The subtitle is shown only if all four hold: non-blank text, isEnabled not true, no
            // show-more, and not a sport event.
            it.visibility =
                if (!it.text.isBlank() && getAdapterFlag() != true && !showShowMore && !shortAsset.sportEvent) View.VISIBLE else View.GONE
        }
    }

    private fun bindDetails(shortAsset: ShortAsset, showShowMore: Boolean, imageType: AdapterImageType) {
        updateLayout()

        showMoreLabel?.let {
            it.visibility = if (showShowMore) View.VISIBLE else View.GONE
            it.text = translator.translate("sg.ui.action.show_more")
        }

        // updateSubtitleEntry is suspending, so it is launched here instead of being called
        // inline.
        scope.launch {
            updateSubtitleEntry(shortAsset, showShowMore)
        }

        setOverlay(shortAsset, showShowMore)
        bindAsset(shortAsset, imageType, showShowMore)

        programView?.let { progressView ->
            progressView.visibility = View.GONE
            // The bar was hidden just above, so any asset that is not a ShortSeriesEpg, or has no
            // slot airing now, leaves it hidden.
            if (shortAsset !is ShortSeriesEpg) return@let

            // Times are epoch-millisecond strings and a slot that fails to parse is skipped. The
            // end is exclusive: with start "1000" and end "2000", now 1500 matches but now 2000
            // does not.
            shortAsset.episodeTimes?.firstOrNull {
                val startInstant = it.start?.toLongOrNull() ?: return@firstOrNull false
                val endInstant = it.end?.toLongOrNull() ?: return@firstOrNull false
                val now = DateTime.now().millis
                startInstant <= now && now < endInstant
            }?.let { times ->
                val start = times.start ?: return@let
                val end = times.end ?: return@let
                progressView.visibility = View.VISIBLE
                // showProgressLive set to false hides the bar again; a null value leaves it
                // visible.
                shortAsset.showProgressLive?.let { show ->
                    progressView.visibility = if (progressView.visibility == View.VISIBLE && show) View.VISIBLE else View.GONE
                }
                // The owner icon moves up by 10 dp, converted to pixels for this context.
                ownerIcon?.translationY = DateTimeUtils.dpToPxInt(-10, progressView.context).toFloat()
                // These toLong calls cannot fail for the chosen slot, since both strings already
                // parsed in the filter above. The last argument is one minute in milliseconds
                // (60000).
                progressView.startProgress(
                    start.toLong(),
                    end.toLong(),
                    shortAsset.id,
                    java.util.concurrent.TimeUnit.MINUTES.toMillis(1)
                )
                // When the programme ends, the bar's progress is cleared through resetProgramView.
                progressView.setProgramFinishListener { resetProgramView(progressView, it) }
            }
        }
    }
}
