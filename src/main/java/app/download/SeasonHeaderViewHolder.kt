/*
 * A row header that lists seasons as tappable text chips in a horizontal scroller and keeps the
 * selected chip in view. Each bind removes the previous TextView children and adds one chip per
 * season, marking the chip whose index equals selectedSeason as selected. Taps report that chip's
 * index to SeasonSelectionListener. bind then scrolls to the selected chip, either at once if the
 * container is already laid out or from a one-shot layout listener. diffFinder builds a payload
 * holding the new selected index when it changed.
 */
package app.download

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.ViewCompat
import app.adapter.item.BaseViewHolder
import app.adapter.item.ListItem
import app.details.SeasonIndicatorModel
import app.di3.TranslationService
import app.ui.imageoverlay.applyTextStyle
import app.ui.imageoverlay.inflateLayout
import nl.wellaria.vlaanderen.R

class SeasonHeaderViewHolder(
        parent: ViewGroup,
        private val translator : TranslationService

) : BaseViewHolder<ListItem<SeasonIndicatorModel>, SeasonHeaderViewHolder.SeasonSelectionListener>(parent.inflateLayout(R.layout.item_season_header)) {

    /**
     * Full display width in pixels, not the scroll view's width; chip right edges are compared
     * against it.
     */
    val screenWidth = itemView.context.resources.displayMetrics.run { widthPixels }

    private val seasonItemsLayout = itemView.findViewById<LinearLayout>(R.id.season_items_container)!!
    private val scrollView = itemView.findViewById<HorizontalScrollView>(R.id.horizontal_scroll_view)!!
    private val episodesInfo = itemView.findViewById<TextView>(R.id.episodes_info)
    interface SeasonSelectionListener {
        fun onSeasonSelected(position: Int)
    }


    private fun getSeasonView(
            it: String,
            isSeasonSelected: Boolean,
            position: Int,
            callback: SeasonHeaderViewHolder.SeasonSelectionListener
    ): TextView {
        val view = AppCompatTextView(
                ContextThemeWrapper(
                        context,
                        R.style.DetailSubtitle_Season
                )
        )
        // The id is derived from the label's hash, so two seasons with equal labels get equal ids.
        view.id = it.hashCode()
       view.applyTextStyle(R.style.DetailSubtitle_Season)
        view.layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        )

        // The translated prefix is joined directly to the season label with no separator.
        view.text = "${translator.translate("sg.ui.season.short")}$it"
        view.isSelected = isSeasonSelected
        view.setOnClickListener {
            // The index is captured when the chip is created, so it matches the list from this
            // bind.
            callback.onSeasonSelected(position)
        }
        return view
    }

    private fun clearSeasons() {
        seasonItemsLayout?.let { layout ->
            for (i in (layout.childCount - 1) downTo 0) {
                val v = layout.getChildAt(i)
                if (v is TextView) layout.removeView(v)
            }
        }
    }

    override fun bind(
            itemData: ListItem<SeasonIndicatorModel>,
            callback: SeasonHeaderViewHolder.SeasonSelectionListener?,
            payloads: List<Bundle>?
    ) {
       clearSeasons()
        val selectedSeason = itemData.data.selectedSeason
        itemData.data.seasons.forEachIndexed { index, season ->
            val isSeasonSelected = index == selectedSeason
            // The callback must be non-null; a null one throws on the first season.
            val view: TextView = getSeasonView(season, isSeasonSelected, index, callback!!)
            seasonItemsLayout?.addView(view)
        }
        episodesInfo?.let {
            it.text = translator.translate("sg.ui.season.number_episodes", itemData.data.seasons.size)
            // The episode count text is filled in but the view is kept hidden.
            it.visibility = View.GONE
        }

        // Scroll the selected season into view once the layout has been measured
        if(!ViewCompat.isLaidOut(seasonItemsLayout) || seasonItemsLayout.isLayoutRequested) {
            seasonItemsLayout.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View?,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    // Removes itself after the first layout, so listeners from earlier binds do
                    // not pile up and scroll again.
                    v?.removeOnLayoutChangeListener(this)
                    // selectedSeason must be a valid child index; otherwise getChildAt returns
                    // null and the next line throws.
                    val child = seasonItemsLayout.getChildAt(selectedSeason)
                    val childPosition = child.x.toInt()
                    // x is the right edge of the selected season. Example: x 900 plus width 200
                    // gives 1100. On a 1080-pixel screen that is at least 1080, so the view
                    // scrolls to the season's left edge, 900.
                    val x = childPosition + child.width
                    if (x >= screenWidth)
                        scrollView.scrollTo(childPosition, 0)
                }

            })
        } else{
            // Same check as in the listener, run immediately because positions and widths are
            // already measured.
            val child = seasonItemsLayout.getChildAt(selectedSeason)
            val childPosition = child.x.toInt()
            val x = childPosition + child.width
            if (x >= screenWidth)
                scrollView.scrollTo(childPosition, 0)
        }

    }




    companion object {
        private const val KEY_SELECTED_SEASON = "key_selected_season"
        /**
         * Yields an empty Bundle when the selected index is unchanged; a change from 0 to 2 puts 2
         * under KEY_SELECTED_SEASON.
         */
        val diffFinder: (SeasonIndicatorModel, SeasonIndicatorModel) -> Bundle = { old, new ->
            Bundle().apply {
                if (old.selectedSeason != new.selectedSeason) putInt(KEY_SELECTED_SEASON, new.selectedSeason)
            }
        }
    }
}
