/*
 * Builds a filter panel that slides up from the bottom of a coordinator layout, with a dimming
 * overlay added to a separate background view. A BottomSheetBehavior drives the panel, and its
 * state changes fade the overlay in or out. Filter options flow from the view model into a
 * recycler adapter, and the adapter calls back into selectFilter, which replaces any earlier
 * option of the same category in selectedFilters. Selections go back to the view model, and are
 * tracked, only when the sheet is confirmed with OK or closed with back while expanded. In init
 * the overlay is created first, because the sheet callback and restoreState both take it.
 */
package app.filter

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import analytics.trackPageFilter
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.di3.TranslationService
import app.ui.membericon.DividerItemDecoration2
import app.util.getScreenName
import app.util.getSpaceDouble
import com.google.android.material.bottomsheet.BottomSheetBehavior
import nl.wellaria.vlaanderen.R
import tv.norvator.norvator_components.FontImageView
import java.util.Locale

/**
 * Bottom sheet that shows the filter options over the content.
 */
class FilterBottomSheet(
        context: Context,
        private val coordinatorLayout: ViewGroup?,
        private val translator: TranslationService,
        savedInstanceState: Bundle?,
        backgroundView: ViewGroup?,
        private val filterViewImpViewModel: DayFilterViewModel
) : ConstraintLayout(context) {

    /**
     * The layout is inflated into coordinatorLayout rather than into this view, so
     * BottomSheetBehavior.from can find the sheet's behavior there; each !! makes a missing id
     * fail during construction.
     */
    private val bottomSheet: ConstraintLayout =
            inflate(context, R.layout.filter_bottom_sheet, coordinatorLayout)
                    .findViewById(R.id.bottomSheet)!!

    private val filterRecyclerView: RecyclerView =
            bottomSheet.findViewById(R.id.filterRecyclerView)!!

    private val okButton: TextView = bottomSheet.findViewById(R.id.ok_button)!!

    private val filterTitle: TextView = bottomSheet.findViewById(R.id.filter_title)!!

    private val backButton: FontImageView = bottomSheet.findViewById(R.id.back)!!

    /**
     * Options picked so far; commitSelection hands this list to the view model and sends a
     * tracking event for each entry.
     */
    val selectedFilters = ArrayList<FilterOption>()

    private var bottomSheetBehavior: BottomSheetBehavior<*>? = null

    private lateinit var adapter: FilterAdapter

    /**
     * While this is null, reportFilterSelection sends no tracking events.
     */
    var eventPageName: String? = null

    /**
     * Callback for adapter. The adapter has no direct access to the view model or the view
     * itself.
     */
    private val adapterCallback = object : FilterAdapter.FilterAdapterCallback {
        // After every selection made in the adapter, loadFilterState resets the list to the
        // preference view, so picking a day also leaves the day list.
        override fun selectFilter(selectedFilter: FilterOption, shouldNotify: Boolean) =
                this@FilterBottomSheet.selectFilter(selectedFilter, shouldNotify).also { loadFilterState() }

        override val selectedFilters get() = this@FilterBottomSheet.selectedFilters

        // Clearing switches the list to the day options with no preference rows, which shows the
        // back button and hides OK.
        override fun clearSelection() {
            applyDayFilters(filterViewImpViewModel.getDayFilters())
        }
    }

    init {
        // The overlay starts hidden and fully transparent, and it is handed to the sheet callback
        // and to restoreState below.
        val bgView = createOverlay(backgroundView)

        // Back returns from the day list to the preference list without changing any selection.
        backButton.setOnClickListener {
            loadFilterState()
        }

        // Button widths are zero until layout, so the title margins are computed after the first
        // layout; the listener removes itself so it runs only once.
        if (!ViewCompat.isLaidOut(backButton) || backButton.isLayoutRequested) {
            backButton.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                        v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int,
                        oldTop: Int, oldRight: Int, oldBottom: Int
                ) {
                    v.removeOnLayoutChangeListener(this)
                    updateTitleMargins()
                }
            })
        } else {
            updateTitleMargins()
        }

        // The margin uses the wider of the two buttons, so it is recomputed once OK has been
        // measured as well.
        if (!ViewCompat.isLaidOut(okButton) || okButton.isLayoutRequested) {
            okButton.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                        v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int,
                        oldTop: Int, oldRight: Int, oldBottom: Int
                ) {
                    v.removeOnLayoutChangeListener(this)

                    updateTitleMargins()
                }
            })
        } else {
            updateTitleMargins()
        }

        adapter = FilterAdapter(adapterCallback, translator)

        with(filterRecyclerView) {
            layoutManager = LinearLayoutManager(context)
            adapter = this@FilterBottomSheet.adapter

            val dividerDecor = DividerItemDecoration2(context)
            // Dividers are drawn only for filter item view holders.
            dividerDecor.getAppliedViewHolders().addAll(listOf(FilterItemViewHolder::class.java))
            dividerDecor.setLeftMargin(
                    context.resources.getDimensionPixelSize(R.dimen.now_on_tv_fab_margin)
            )
            dividerDecor.setBackgroundColor(
                    ContextCompat.getColor(context, R.color.contrastBackground)
            )
            addItemDecoration(dividerDecor)
        }

        // This must run before restoreState, which sets the behavior's state; while
        // bottomSheetBehavior is null that restore would do nothing.
        setBottomSheetBehaviour(bgView)

        with(okButton) {
            // If translate returns null, the safe call leaves the button text null.
            text = translator.translate("sg.ui.action.ok")?.toUpperCase(Locale.ROOT)
            setOnClickListener { confirmSelection() }
        }

        filterTitle.text = translator.translate("sg.ui.action.filters")

        // With no saved state, collapseSheet hides the sheet only if it is expanded; with saved
        // state, only an expanded sheet is restored, and any other saved value leaves the behavior
        // as it is.
        restoreState(savedInstanceState, bgView)

        // The callback receives the preference and day lists; applyFilters selects the chosen ones
        // and shows the preference view.
        filterViewImpViewModel.reloadFilters { prefs, days -> applyFilters(prefs, days) }

        elevation = resources.getDimension(R.dimen.filterSheetElevation)

        // This marks the view model's first PrefsFilter as the only chosen filter and selects it;
        // it does nothing when there is none.
        applyDefaultSelection()
    }

    /**
     * Shows the day list with no preference rows.
     */
    private fun applyDayFilters(days: List<FilterOption.DateFilter>) = refreshFilters(emptyList(), days, true)

    /**
     * Add event tracking for [newFilter]
     */
    private fun reportFilterSelection(newFilter: FilterOption) {
        // The event carries the page name, the screen name of this view's context and the filter
        // name.
        eventPageName?.let {
            trackPageFilter(
                it,
                context.getScreenName(),
                newFilter.name
            )
        }
    }

    /**
     * Create an overlay that slowly pops in when the bottom sheet is expanded.
     */
    private fun createOverlay(backgroundView: ViewGroup?) = with(View(context)) {
        // LayoutParams here resolves to ConstraintLayout.LayoutParams and fills the parent;
        // because the view is clickable, touches on the visible overlay do not reach the content
        // below.
        layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        alpha = 0f
        isClickable = true
        visibility = GONE
        setBackgroundColor(ContextCompat.getColor(context, R.color.contentOverlayColor))

        // When backgroundView is null the overlay is never attached, but its animations still run
        // on the detached view.
        backgroundView?.addView(this)
        return@with this
    }

    /**
     * Slowly pop in the content overlay
     */
    private fun fadeInOverlay(bgView: View) {
        // The view is made visible before animating, so the alpha change from 0 to 1 shows over
        // BG_ANIMATION_DURATION.
        bgView.visibility = View.VISIBLE
        bgView.animate()
                .alpha(1f)
                .setDuration(BG_ANIMATION_DURATION)
    }

    /**
     * Update the adapter to show the preference or calendar options.
     */
    private fun refreshFilters(
            prefs: List<FilterOption>,
            days: List<FilterOption.DateFilter>,
            showingDays: Boolean
    ) {
        // The day view shows back and hides OK; the preference view does the opposite.
        backButton.visibility = if (showingDays) View.VISIBLE else View.GONE
        okButton.visibility = if (showingDays) View.GONE else View.VISIBLE

        filterTitle.text = when {
            // In the day view the title is the name of the first chosen day, or the generic
            // filters title when no day is chosen.
            showingDays -> days.firstOrNull { it.isChosen }?.name ?: translator.translate("sg.ui.action.filters")
            else -> translator.translate("sg.ui.action.filters")
        }

        adapter.updateItems(prefs, days, showingDays)
    }

    /**
     * The default is the first PrefsFilter in the view model's order, or null.
     */
    private fun getDefaultFilter(): FilterOption? =
        filterViewImpViewModel.getFilters().firstOrNull { it is FilterOption.PrefsFilter }

    /**
     * Add the given filters to the adapter.
     */
    private fun applyFilters(prefs: List<FilterOption>, days: List<FilterOption.DateFilter>) {
        // Chosen options go through selectFilter without notifying, preferences first and then
        // days, so for a shared category the later option replaces the earlier one; refreshFilters
        // then updates the adapter once.
        prefs.forEach {
            if (it.isChosen) {
                selectFilter(it, false)
            }
        }

        days.forEach {
            if (it.isChosen) {
                selectFilter(it, false)
            }
        }

        refreshFilters(prefs, days, false)
    }

    /**
     * Find the recycler, scroll or coordinator view in the content view and apply its bottom
     * padding to the sheet.
     */
    private fun applyBottomPadding(contentView: ViewGroup?) {
        // Lookup order is recycler_view, then scroll_view, then coordinator_layout; if none is
        // found, or contentView is null, the sheet's padding stays unchanged.
        val paddingView = contentView?.findViewById<View>(R.id.recycler_view)
                ?: contentView?.findViewById<View>(R.id.scroll_view)
                ?: contentView?.findViewById(R.id.coordinator_layout)
                ?: return

        // For example, a recycler with bottom padding 0 inside a content view with bottom padding
        // 56 gives 56, while a recycler with padding 24 gives 24.
        val padding = when {
            paddingView.paddingBottom > 0 -> paddingView.paddingBottom
            contentView != null -> contentView.paddingBottom
            else -> 0
        }

        bottomSheet.setPadding(
                bottomSheet.paddingLeft, bottomSheet.paddingTop, bottomSheet.paddingRight, padding
        )
    }

    /**
     * @return whether the bottom sheet has been shown.
     */
    private fun collapseSheet(): Boolean {
        // Only STATE_EXPANDED counts as showing; any other state returns false and changes
        // nothing.
        val isShowing = bottomSheetBehavior?.state == BottomSheetBehavior.STATE_EXPANDED

        if (isShowing) {
            bottomSheetBehavior?.state = BottomSheetBehavior.STATE_HIDDEN
        }

        return isShowing
    }

    /**
     * Return the recycler view to the state before days were selected.
     */
    private fun loadFilterState() {
        // The pair holds the preference options first and the day options second.
        filterViewImpViewModel
            .getFiltersWithDay()
            .let { refreshFilters(it.first, it.second, false) }
    }

    private fun updateTitleMargins() {
        // For example, with OK 120 px wide, back 48 px and a double space of 32, both margins are
        // 152, so the title stays centred and clears either button.
        val margin = okButton.width.coerceAtLeast(backButton.width) + context.getSpaceDouble()
        filterTitle.apply {
            val lp = layoutParams as LayoutParams
            lp.setMargins(margin, 0, margin, 0)
            layoutParams = lp
        }
    }

    private fun restoreState(savedInstanceState: Bundle?, bgView: View) {
        if (savedInstanceState == null) {
            collapseSheet()
            return
        }

        // A missing key falls back to hidden, so nothing is restored.
        when (savedInstanceState.getInt(SHEET_STATE, BottomSheetBehavior.STATE_HIDDEN)) {
            BottomSheetBehavior.STATE_EXPANDED -> {
                bottomSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
                // The overlay is faded in here as well, so it matches the restored expanded sheet.
                fadeInOverlay(bgView)
            }
        }
    }

    private fun setBottomSheetBehaviour(bgView: View) {
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet)
        // The sheet cannot be dragged; it moves only through toggleSheet, OK or back.
        bottomSheetBehavior?.isDraggable = false
        bottomSheetBehavior?.addBottomSheetCallback(object :
                BottomSheetBehavior.BottomSheetCallback() {
            override fun onSlide(bottomSheet: View, slideOffset: Float) {}

            private fun hideBackground(bgView: View) {
                bgView.apply {
                    visibility = View.GONE
                    animate().setListener(null)
                }
            }

            // Fades to 0 and then sets the overlay to GONE, so the clickable overlay stops
            // catching touches.
            private fun fadeOutBackground() {
                bgView.animate()
                        .alpha(0f)
                        .setDuration(BG_ANIMATION_DURATION)
                        .withEndAction { hideBackground(bgView) }
            }

            override fun onStateChanged(bottomSheet: View, newState: Int) {
                when (newState) {
                    BottomSheetBehavior.STATE_EXPANDED -> fadeInOverlay(bgView)
                    // Both hidden and collapsed fade the overlay out; other states, such as
                    // settling, leave it as it is.
                    BottomSheetBehavior.STATE_HIDDEN, BottomSheetBehavior.STATE_COLLAPSED -> fadeOutBackground()
                }
            }
        })
    }

    /**
     * @return true when collapsing the sheet, it already was expanded. False when did nothing.
     */
    fun handleBackPressed(): Boolean {
        // The selection is committed only when the sheet was expanded, and only then does the
        // caller treat the back press as handled.
        val data = collapseSheet()

        if (data) {
            commitSelection()
        }

        return data
    }

    private fun applyDefaultSelection() {
        getDefaultFilter()?.let { default ->
            filterViewImpViewModel.getFilters()
                .onEach { it.isChosen = it == default }

            // selectFilter drops any earlier selection in the default's category before adding it.
            selectFilter(default, shouldNotify = false)
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Collapse the bottom sheet and submit any changes to the view model.
     */
    private fun confirmSelection() {
        collapseSheet()
        commitSelection()
    }

    private fun commitSelection() {
        // One event per selected filter each time a commit happens, even when the selection is
        // unchanged.
        selectedFilters.forEach { reportFilterSelection(it) }

        //todo what about mutliple filters with same category?
        filterViewImpViewModel.getFilters().forEach { it.isChosen = it in selectedFilters }
        // By this point each view model filter's isChosen flag reflects whether it is in
        // selectedFilters.
        filterViewImpViewModel.loadChosenFilters(selectedFilters)

        getDefaultFilter()
    }

    private fun selectFilter(newSelectedFilter: FilterOption, shouldNotify: Boolean) {
        when {
            // Reselecting an option that is already present returns early, so no flag changes and
            // no notify happens.
            selectedFilters.contains(newSelectedFilter) -> return

            else -> {
                // Only the first match is removed, which keeps one option per category as long as
                // options are added only through this method.
                selectedFilters
                        .firstOrNull { it.category == newSelectedFilter.category }
                        ?.let { filter ->
                            filter.isChosen = false
                            selectedFilters.remove(filter)
                        }
            }
        }

        // Example: if selectedFilters holds A in category X, selecting B in category X sets A's
        // isChosen to false, removes A and then adds B.
        newSelectedFilter.isChosen = true
        selectedFilters.add(newSelectedFilter)

        if (shouldNotify) {
            adapter.notifyDataSetChanged()
        }

        getDefaultFilter()
    }

    fun applyViewModelFilters() {
        // Preferences come from getAllFilters and days from getDayFilters.
        val (prefs, days) = filterViewImpViewModel.getAllFilters() to filterViewImpViewModel.getDayFilters()
        applyFilters(prefs, days)
    }
    fun toggleSheet() {
        // Null only before setBottomSheetBehaviour has run in init.
        val behavior = bottomSheetBehavior ?: return
        // Open or close the filter sheet
        if (behavior.state == BottomSheetBehavior.STATE_EXPANDED) {
            behavior.state = BottomSheetBehavior.STATE_HIDDEN
        } else {
            // Padding is applied before every expand, so the sheet matches the content's current
            // bottom padding.
            applyBottomPadding(coordinatorLayout)
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    fun saveState(outState: Bundle) {
        // The filters are saved under "filters" only when the list is not empty.
        if (filterViewImpViewModel.getFilters().size > 0) {
            outState.putSerializable("filters", filterViewImpViewModel.getFilters())
        }

        // The sheet state is saved so restoreState can reopen an expanded sheet.
        bottomSheetBehavior?.let { outState.putInt(SHEET_STATE, it.state) }
    }

    companion object {
        /**
         * Bundle key shared by saveState and restoreState.
         */
        private const val SHEET_STATE = "sheet state"
        private const val BG_ANIMATION_DURATION = 250L
    }
}
