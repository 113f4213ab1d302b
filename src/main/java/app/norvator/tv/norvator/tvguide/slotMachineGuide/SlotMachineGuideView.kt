/*
 * Shows a horizontally scrolling, start-snapping list of channels for one chosen day, with
 * previous-day, next-day and now-on-TV buttons and a label for the hour currently scrolled to.
 * Scroll events come from the adapter through a PublishSubject into onScrollModelChanged, which
 * updates the label and the view model's stored scroll timestamp. Day changes go through the day
 * filter view model and the filter sheet. The chosen filters collected in attachToLayout go to
 * viewModel.updateFilters, and the channels come back through render and populateChannels. The
 * constructor builds the list, attachToLayout must run before the filter sheet and now-on-TV
 * button work, and onDetachedFromWindow saves the filter and scroll state and ends the scroll
 * stream.
 */
package app.norvator.tv.norvator.tvguide.slotMachineGuide

import app.login.viewmodel.GenericActionsBottomSheet
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleObserver
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.norvator.tv.norvator.ds.models.UView
import app.norvator.tv.norvator.model.channel.BouquetChannelModel
import app.norvator.tv.norvator.model.tvapi.AdapterImageType
import app.norvator.tv.norvator.model.tvapi.RenderType
import app.norvator.tv.norvator.model.tvapi.ViewState
import app.norvator.tv.norvator.model.tvapi.getWholeDay
import app.norvator.tv.norvator.tvapi.TopComponentToolbar
import io.reactivex.rxkotlin.subscribeBy
import app.config.FeatureConfig
import app.util2.DateTimeUtils
import app.filter.DayFilterViewModel
import app.filter.FilterBottomSheet
import app.filter.FilterOption
import app.ui.membericon.DateLabelFormatter
import app.di.tv.BouquetEpgViewModel
import app.di.tv.SlotMachineGuideChannelsAdapter
import app.di.tv.SlotMachineGuideScrollModel
import adapterimage.AdapterImageSizer
import nl.wellaria.vlaanderen.R
import org.joda.time.Days
import org.joda.time.LocalDate
import kotlinx.coroutines.launch
import app.di.ResourceIds
import app.ui.viewScope
import app.util.getScreenName
import app.showcase.GravitySnapHelper
import app.di3.TranslationService

/**
 * Custom layout that owns the channel list and the day buttons, and keeps the cached dayFilter and
 * nowOnTvDayChange between render calls.
 */
internal class SlotMachineGuideView(
    context: Context,
    private val viewModel: BouquetEpgViewModel,
    private val translator: TranslationService,
    private val flavorConstants: FeatureConfig,
    private val filterViewImpViewModel: DayFilterViewModel

) : ConstraintLayout(context), LifecycleObserver {


    /**
     * Stays null until attachToLayout builds the sheet, so every use before that is a null-safe
     * no-op.
     */
    private var filterView: FilterBottomSheet? = null
    /**
     * Created in setupAdapter during init, so it is non-null for the whole life of the view.
     */
    private var adapter: SlotMachineGuideChannelsAdapter? = null
    private var layoutManager: LinearLayoutManager? = null

    /**
     * One-shot flag set by onNowOnTvClicked when the stored scroll timestamp lies on a day other
     * than today. populateChannels reads and clears it, and in that case keeps the stored
     * timestamp instead of resetting it to -1.
     */
    private var nowOnTvDayChange: Boolean = false
    /**
     * Filled lazily by findCachedView, keyed by view id. Only ids that were found are stored.
     */
    val viewCache = mutableMapOf<Int, View>()

    /**
     * Ids of the views whose show or hide animation is running.
     */
    private val animatingViewIds = mutableSetOf<Int>()

    /**
     * Last chosen date filter seen. populateChannels falls back to it when no filter is chosen,
     * and attachToLayout compares it before and after a filter change.
     */
    private var dayFilter: FilterOption.DateFilter? = null


    /**
     * Fed by the adapter's scroll events and by onNowOnTvClicked. It is consumed only by
     * subscribeScrollTimestamps.
     */
    private val scrollTimestampSubject by lazy {
        io.reactivex.subjects.PublishSubject.create<SlotMachineGuideScrollModel>()
    }

    private val scrollTimeStampTextView: TextView

    init {
        // Inflating must come first because setupRecyclerView and every later lookup find children
        // by id inside this layout.
        View.inflate(context, R.layout.slot_machine_guide_layout, this)
        setupRecyclerView(viewModel)
        scrollTimeStampTextView = findViewById(R.id.scroll_timestamp_text)!!
    }

    /**
     * Wires the layout manager, divider, touch listener and snap helper to the list, then creates
     * the adapter and starts listening to scroll timestamps.
     */
    private fun setupRecyclerView(viewModel: BouquetEpgViewModel) {
        layoutManager = LinearLayoutManager(
            context, LinearLayoutManager.HORIZONTAL, false
        )

        // Start gravity snaps the first visible channel column to the left edge when a fling ends.
        val gravitySnapHelper = GravitySnapHelper(Gravity.START)

        (findCachedView(ResourceIds.recycler_view) as androidx.recyclerview.widget.RecyclerView)
            .run {
                setLayoutManager(this@SlotMachineGuideView.layoutManager)
                addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.HORIZONTAL))
                addOnItemTouchListener(SlotMachineGuideTouchListener())
                gravitySnapHelper.attachToRecyclerView(this)
            }
        setupAdapter(viewModel)
        subscribeScrollTimestamps()
        // Saved state is restored at most once. It is cleared in the view model before being
        // applied, so a later rebuild starts fresh unless onDetachedFromWindow saves it again.
        viewModel.getHorizontalLayoutState()?.let {
            viewModel.setHorizontalLayoutState(null)
            layoutManager?.onRestoreInstanceState(it)
        }


        (findCachedView(ResourceIds.next_day_label) as TextView).text =
            translator.translate("sg.ui.epg.next_day")
        (findCachedView(ResourceIds.previous_day_label) as TextView).text =
            translator.translate("sg.ui.epg.prev_day")
    }

    private fun isDayFilterSelected(): Boolean {
        val selectedFilter = filterViewImpViewModel.getDayFilters().find { it.isChosen }
        return selectedFilter == dayFilter
    }

    /**
     * LocalDate.toDate gives midnight of that day in the default time zone, so the filter is
     * selected by that epoch-millis value. The sheet then applies the view model's selection.
     */
    private fun applyDate(date: LocalDate) {
        filterViewImpViewModel.selectDayFilter(date.toDate().time)
        filterView?.applyViewModelFilters()
    }

    private fun selectWholeDay() {
        val wholeDay = getWholeDay()
        filterViewImpViewModel.selectDayFilter(wholeDay.timeInMillis)
        filterView?.applyViewModelFilters()
    }

    /**
     * Scrolls to the first channel only when the chosen date filter already matches the adapter's
     * selectedDate and no channel is waiting to be scrolled to. render calls this before
     * populateChannels, so the comparison sees the date from before this render. The 300 ms delay
     * lets the submitted list be laid out first.
     */
    private fun scheduleScrollToStart() {
        val date = viewModel.chosenFilters.find { it is FilterOption.DateFilter } as? FilterOption.DateFilter
        if (date != null && adapter?.selectedDate == date.date && viewModel.selectedChannel == null) {
            //we are about to refresh channels with selected date
            //scroll horizontally after adapter updates its list.
            postDelayed(
                {
                    scrollToStart(this)
                },
                SCROLL_TIME_DELAY_IN_MS
            )
        }
    }

    private fun scrollToStart(guide: SlotMachineGuideView) {
        (guide.findCachedView(ResourceIds.recycler_view) as androidx.recyclerview.widget.RecyclerView).scrollToPosition(0)

    }

    /**
     * Both day handlers only select the date that setDayButtons captured when it bound the click
     * listener.
     */
    private fun onPreviousDayClicked(guide: SlotMachineGuideView, date: LocalDate, view: View) {
        guide.applyDate(date)
    }

    private fun onNextDayClicked(guide: SlotMachineGuideView, date: LocalDate, view: View) {
        guide.applyDate(date)
    }

    private fun onFilterClicked(guide: SlotMachineGuideView, view: View) {
        guide.filterView?.toggleSheet()
    }

    /**
     * Does nothing when there are no day filters. Otherwise it selects the whole day and then
     * today's midnight, emits the current time so the label and stored timestamp jump to now, and
     * hides both day buttons.
     */
    private fun onNowOnTvClicked(guide: SlotMachineGuideView, view: View) {
        if (!guide.filterViewImpViewModel.hasDayFilters()) return
        guide.selectWholeDay()
        val todayTimestamp = DateTimeUtils.getMidnightCalendar().timeInMillis
        // The day change is flagged when the stored timestamp is on another day. For example, a
        // stored timestamp from yesterday evening gives daysBetween of -1 against today's
        // midnight, which sets the flag.
        if (Days.daysBetween(
                LocalDate(guide.viewModel.getScrollTimeStampModel().timestamp),
                LocalDate(todayTimestamp)
            ).days != 0
        ) {
            guide.nowOnTvDayChange = true
        }
        guide.filterViewImpViewModel.selectDayFilter(todayTimestamp)
        guide.scrollTimestampSubject.onNext(
            SlotMachineGuideScrollModel.NowTimestamp(
                System.currentTimeMillis()
            )
        )
        guide.setDayButtonVisibility(
            guide.findCachedView(ResourceIds.next_day_container) as LinearLayout,
            false
        )
        guide.setDayButtonVisibility(
            guide.findCachedView(ResourceIds.previous_day_container) as LinearLayout,
            false
        )
    }

    private fun isViewAttached(view: View) =
        ViewCompat.isAttachedToWindow(view)

    /**
     * Skips when the view is already in the wanted state or an animation for its id is still
     * running. A view that is INVISIBLE is not treated as hidden, so hiding it still runs.
     */
    private fun shouldSkipAnimation(view: View, show: Boolean): Boolean = when {
        view.visibility == View.VISIBLE && show -> true
        view.visibility == View.GONE && !show -> true
        animatingViewIds.contains(view.id) -> true
        else -> false
    }

    /**
     * Passed to the adapter as a function reference. When the view model's user flag is set, it
     * shows the SignInModel sheet (only if the context is a FragmentActivity) and returns false.
     * Otherwise it forwards the toggle with the screen name and returns true.
     */
    private fun toggleFavourite(model: BouquetChannelModel, isFavourite: Boolean) =
        if (viewModel.isUserFlagSet()) {
            (context as? FragmentActivity)?.supportFragmentManager?.let {
                GenericActionsBottomSheet(GenericActionsBottomSheet.Model.SignInModel).show(
                    it,
                    null
                )
            }
            false
        } else {
            viewModel.toggleFavourite(model, isFavourite, context.getScreenName())
            true
        }

    /**
     * Submits the channels and, for the chosen day, refreshes the day buttons. When the day
     * differs from the adapter's selectedDate, it resets the hour label and rebinds every item.
     */
    private fun populateChannels(
        channels: List<BouquetChannelModel>
    ) {

        // When no filter is chosen, the previous dayFilter is kept, so the day buttons still
        // reflect the last known day.
        dayFilter = filterViewImpViewModel.getDayFilters().find { it.isChosen }
            ?: dayFilter
        adapter?.submitList(channels)
        dayFilter?.let {
            setDayButtons(it.date)
            // Runs only on a day change: adapter is null or its selectedDate differs from the
            // filter's date.
            if (!(adapter != null && adapter?.selectedDate == it.date)) {
                if (!nowOnTvDayChange) {
                    // -1 marks the stored timestamp as unset for the new day. After a now-on-TV
                    // jump, the flag keeps the "now" timestamp and is consumed here.
                    viewModel.getScrollTimeStampModel().timestamp = -1L
                } else {
                    nowOnTvDayChange = false
                }
                scrollTimeStampTextView.text = viewModel.getScrollTimeStampModel().formatTimestamp()
                scrollTimeStampTextView.requestLayout()
                adapter?.selectedDate = it.date
                // A full notifyDataSetChanged is used so already bound items pick up the new
                // selectedDate.
                refreshAdapter()

            }


        }
        // A channel chosen earlier (see getCurrentChannelPosition) is scrolled back into view
        // after the same 300 ms delay used for the start scroll.
        viewModel.selectedChannel?.let { channel ->
            postDelayed(
                {
                    scrollToChannel(channels, channel, this)
                },
                SCROLL_TIME_DELAY_IN_MS
            )
        }
    }

    private fun scrollToChannel(
        channels: List<BouquetChannelModel>,
        model: BouquetChannelModel,
        guide: SlotMachineGuideView
    ) {
        // Found by equals against the list that was just submitted.
        val position = channels.indexOf(model)

        (guide.findCachedView(ResourceIds.recycler_view) as androidx.recyclerview.widget.RecyclerView).scrollToPosition(position)

        // Cleared so the next populateChannels does not scroll to it again.
        guide.viewModel.selectedChannel = null
    }

    /**
     * The label text is the scroll model's hourText as it stands.
     */
    private fun SlotMachineGuideScrollModel.formatTimestamp() = hourText

    /**
     * For day D, the buttons show D-1 and D+1, and their listeners are rebound with those dates on
     * every call. This method can only hide a button when no filter exists on that side; showing
     * is left to updateDayButtons.
     */
    private fun setDayButtons(filteredDateTimestamp: Long) {
        val date = LocalDate(filteredDateTimestamp)
        val prevDate = date.minusDays(1)
        val nextDate = date.plusDays(1)

        if (!filterViewImpViewModel.hasDayFilterAfter(date)) {
            setDayButtonVisibility(findCachedView(ResourceIds.next_day_container) as LinearLayout, false)
        }
        if (!filterViewImpViewModel.hasDayFilterBefore(date)) {
            setDayButtonVisibility(findCachedView(ResourceIds.previous_day_container) as LinearLayout, false)
        }
        // Short date pattern for the default locale, with the first letter capitalised, for
        // example a lower-case weekday name becomes upper-case.
        val dayFormat = DateTimeUtils.getShortDateFormat(java.util.Locale.getDefault())
        (findCachedView(ResourceIds.previous_day_date) as TextView).text =
            with(DateLabelFormatter) { prevDate.formatDate(dayFormat) }.capitalize()
        (findCachedView(ResourceIds.next_day_date) as TextView).text =
            with(DateLabelFormatter) { nextDate.formatDate(dayFormat) }.capitalize()

        (findCachedView(ResourceIds.previous_day_container) as LinearLayout).setOnClickListener {
            onPreviousDayClicked(
                this,
                prevDate,
                it
            )
        }
        (findCachedView(ResourceIds.next_day_container) as LinearLayout).setOnClickListener {
            onNextDayClicked(
                this,
                nextDate,
                it
            )
        }
    }

    /**
     * Sets the translated caption and routes clicks to onNowOnTvClicked.
     */
    private fun setupNowOnTvFab(nowOnTvContainer: View) {
        val nowOnTvTextView = nowOnTvContainer.findViewById<TextView>(R.id.now_on_tv)!!
        nowOnTvTextView.text = translator.translate("sg.ui.epg.now_on_tv")
        nowOnTvContainer.setOnClickListener {
            onNowOnTvClicked(this, it)
        }
    }

    private fun animateButton(view: View, show: Boolean) {
        // Only the animating view is blocked; its end callback clears it.
        animatingViewIds.add(view.id)
        // The id stays in animatingViewIds until the scale animation's end callback runs. Until
        // then, shouldSkipAnimation ignores new requests for that view.
        UView.scaleAnimation(view, show) {
            animatingViewIds.remove(view.id)
        }
    }

    /**
     * Timestamp and NowTimestamp update the label only when its text changes, and request layout
     * only when the day changes. Action events are forwarded to the view model.
     */
    private fun onScrollModelChanged(scrollModel: SlotMachineGuideScrollModel) {
        when (scrollModel) {
            is SlotMachineGuideScrollModel.Timestamp,
            is SlotMachineGuideScrollModel.NowTimestamp -> {
                val hourText = scrollModel.formatTimestamp()
                if (scrollTimeStampTextView.text != hourText) {
                    scrollTimeStampTextView.text = hourText
                }
                // Compares against the stored timestamp before it is overwritten below. For
                // example, moving from 23:30 to 00:15 of the next day gives daysBetween of 1 and
                // triggers a relayout.
                if (Days.daysBetween(
                        LocalDate(viewModel.getScrollTimeStampModel().timestamp),
                        LocalDate(scrollModel.timestamp)
                    ).days != 0) {
                    scrollTimeStampTextView.requestLayout()
                }
                viewModel.getScrollTimeStampModel().timestamp = scrollModel.timestamp
            }
            is SlotMachineGuideScrollModel.Action -> {
                viewModel.onScrollTimeStampChanged(scrollModel)
            }
        }
    }

    /**
     * Attached views animate. Detached ones get their visibility set directly and are never marked
     * as animating.
     */
    private fun setDayButtonVisibility(view: View, show: Boolean) {
        if (shouldSkipAnimation(view, show)) return

        if (isViewAttached(view)) {
            animateButton(view, show)
        } else {
            view.visibility = if (show) View.VISIBLE else View.GONE
        }
    }

    /**
     * The adapter shares the scroll subject and the view model's scroll timestamp model with this
     * view, so both read and write the same timestamp.
     */
    private fun setupAdapter(viewModel: BouquetEpgViewModel) {
        adapter = SlotMachineGuideChannelsAdapter(
            scrollTimestampSubject,
            viewModel.getStartTimeMillis(),
            viewModel.getScrollTimeStampModel(),
            translator,
            flavorConstants,
            AdapterImageSizer(
                AdapterImageType.LANDSCAPE,
                context,
                RenderType.TvGuide
            ),
            ::toggleFavourite

        )
        (findCachedView(ResourceIds.recycler_view) as androidx.recyclerview.widget.RecyclerView).adapter = adapter

        // The listener is added right away only when the time line is already attached; otherwise
        // the attach listener is left to handle it.
        findCachedView(ResourceIds.time_line)!!.let { timeLineView ->
            TimeLineLayoutChangeListener(viewModel, this).apply {
                //if view has been attached to window addLayoutChangeHandler now, else onAttach
                if (timeLineView.isAttachedToWindow) {
                    timeLineView.addOnLayoutChangeListener(this)
                }
                timeLineView.addOnAttachStateChangeListener(
                    TimeLineAttachListener(
                        timeLineView, this
                    )
                )
            }
        }

    }

	/**
	 * Errors and completion go to the shared handlers. Every other event goes to
	 * onScrollModelChanged.
	 */
	private fun subscribeScrollTimestamps() {
        scrollTimestampSubject.subscribeBy(ScrollErrorHandler, ScrollCompleteHandler) {
            onScrollModelChanged(it)
        }
    }

    /**
     * 0 hides both buttons. -1 shows previous and hides next, 1 does the reverse, and 2 shows
     * both, each only when a day filter exists on the needed side of the stored scroll day. null
     * or any other value changes nothing.
     */
    fun updateDayButtons(daysButtonState: Int?) {
        when (daysButtonState) {
            0 -> {
                setDayButtonVisibility(
                    findCachedView(ResourceIds.next_day_container) as LinearLayout,
                    false
                )
                setDayButtonVisibility(findCachedView(ResourceIds.previous_day_container) as LinearLayout, false)
            }
            -1 -> {
                // With no earlier day filter, the method returns before touching either button, so
                // both keep their current state.
                if (!filterViewImpViewModel.hasDayFilterBefore(LocalDate(viewModel.getScrollTimeStampModel().timestamp)))
                    return
                setDayButtonVisibility(findCachedView(ResourceIds.previous_day_container) as LinearLayout, true)
                setDayButtonVisibility(
                    findCachedView(ResourceIds.next_day_container) as LinearLayout,
                    false
                )
            }
            1 -> {
                if (!filterViewImpViewModel.hasDayFilterAfter(LocalDate(viewModel.getScrollTimeStampModel().timestamp)))
                    return
                setDayButtonVisibility(
                    findCachedView(ResourceIds.next_day_container) as LinearLayout,
                    true
                )
                setDayButtonVisibility(findCachedView(ResourceIds.previous_day_container) as LinearLayout, false)
            }
            2 -> {
                // Both sides must have a day filter. If either side lacks one, neither button is
                // changed.
                if (filterViewImpViewModel.hasDayFilterAfter(LocalDate(viewModel.getScrollTimeStampModel().timestamp))
                    && filterViewImpViewModel.hasDayFilterBefore(LocalDate(viewModel.getScrollTimeStampModel().timestamp))
                ) {
                    setDayButtonVisibility(
                        findCachedView(ResourceIds.next_day_container) as LinearLayout,
                        true
                    )
                    setDayButtonVisibility(
                        findCachedView(ResourceIds.previous_day_container) as LinearLayout,
                        true
                    )
                }
            }
        }
    }

    /**
     * Loading shows the progress bar. Populated hides the progress bar and the empty-state text,
     * then schedules the start scroll and fills the list. Empty clears the list and shows a
     * translated message. Any other state is ignored.
     */
    fun render(viewState: ViewState<List<BouquetChannelModel>>) {
        when (viewState) {
            is ViewState.Loading -> (findCachedView(ResourceIds.progress_bar) as androidx.core.widget.ContentLoadingProgressBar).visibility =
                View.VISIBLE
            is ViewState.Populated -> {
                (findCachedView(ResourceIds.progress_bar) as androidx.core.widget.ContentLoadingProgressBar).visibility =
                    View.GONE
                (findCachedView(ResourceIds.state_text_view) as TextView).visibility =
                    View.GONE

                // The adapter gets the view model before the list is submitted below.
                adapter?.viewModel = viewModel

                scheduleScrollToStart()

                populateChannels(
                    viewState.data
                )
            }
            is ViewState.Empty -> {
                adapter?.submitList(emptyList())

                (findCachedView(ResourceIds.progress_bar) as androidx.core.widget.ContentLoadingProgressBar).visibility =
                    View.GONE
                (findCachedView(ResourceIds.state_text_view) as TextView).run {
                    visibility = View.VISIBLE

                    // The inner translation is passed as an argument to the outer message.
                    text = translator.translate(
                        "sg.ui.empty.list.overview",
                        translator.translate("sg.ui.epg.guide")
                    )
                }
            }
            else -> {}
        }
    }

    fun refreshAdapter() {
        adapter?.notifyDataSetChanged()
    }

    /**
     * Must be called once the host layouts exist. Until then, filterView is null and neither the
     * filter button nor the now-on-TV button has a listener.
     */
    fun attachToLayout(coordinatorLayout: CoordinatorLayout, contentLayout: ViewGroup) {
        val nowOnTv = findViewById<View>(R.id.now_on_tv_fab_layout)!!

        // The chosen date filter is recorded only while the adapter holds channels; the channels
        // are published again for the chosen filters.
        viewScope.launch {
            filterViewImpViewModel.filteredChosenFilters.collect {
                if (adapter?.currentList?.isNotEmpty() == true) {
                    val previousDayFilter = dayFilter
                    dayFilter = it.find { f -> f is FilterOption.DateFilter }
                        ?.run {
                            if (this is FilterOption.DateFilter) this else null
                        }
                    // The second argument is true when the date filter is unchanged by equality,
                    // including when it is null both before and after.
                    viewModel.updateFilters(it, dayFilter == previousDayFilter)
                }
            }
        }

        // Built from viewModel.filterBundle. onDetachedFromWindow saves the sheet's state back
        // into the same bundle.
        filterView = FilterBottomSheet(
            context,
            coordinatorLayout, translator, viewModel.filterBundle, contentLayout,
            filterViewImpViewModel
        ).apply {
            eventPageName = "filter_guide"
        }
        //set click listener
        coordinatorLayout.findViewById<TopComponentToolbar>(R.id.top_component_toolbar)
            ?.onFilterClick {
                onFilterClicked(this, it)
            }
        setupNowOnTvFab(nowOnTv)

    }

    /**
     * Stores the first fully visible channel in the view model so a later populateChannels scrolls
     * back to it. When no item is fully visible, the previous selection is left as it was.
     */
    fun getCurrentChannelPosition() {
        val lm =
            (findCachedView(ResourceIds.recycler_view) as androidx.recyclerview.widget.RecyclerView).layoutManager
        val layoutManager = lm as? LinearLayoutManager
        layoutManager?.let {
            val selectedPostion = it.findFirstCompletelyVisibleItemPosition()
            if (selectedPostion != RecyclerView.NO_POSITION) {
                this.viewModel.selectedChannel = adapter?.getChannelAt(selectedPostion)
            }
        }
    }

    fun getSelectedFilter(): ArrayList<FilterOption>? {
        return filterView?.selectedFilters
    }

    /**
     * Returns the cached view, or looks it up and caches it. Ids that are not found are not
     * cached, so they are searched again each time, and the callers' non-null casts would then
     * throw.
     */
    fun findCachedView(i: Int): View? {
        return viewCache[i] ?: findViewById<View>(i)?.apply {
            viewCache[i] = this
        }
    }

    /**
     * Saves filter and scroll position into the view model first. Completing the subject then ends
     * the subscription from subscribeScrollTimestamps, and the list's adapter is cleared.
     */
    override fun onDetachedFromWindow() {
        filterView?.saveState(viewModel.filterBundle)
        layoutManager?.let { viewModel.setHorizontalLayoutState(it.onSaveInstanceState()) }
        scrollTimestampSubject.onComplete()
        (findCachedView(ResourceIds.recycler_view) as androidx.recyclerview.widget.RecyclerView).adapter = null
        super.onDetachedFromWindow()
    }

    /**
     * Only updates the label text; the stored scroll timestamp in the view model is left
     * unchanged.
     */
    fun setScrollTimeStampModel(stampModel: SlotMachineGuideScrollModel) {
        val hourText = stampModel.formatTimestamp()
        scrollTimeStampTextView.text = hourText
    }

    /**
     * Returns the sheet's back-press result, or false when attachToLayout has not built the sheet.
     */
    fun hasActiveFilter(): Boolean = filterView?.handleBackPressed() ?: false

    companion object {

        /**
         * Shared delay for the posted start and channel scrolls, giving the list time to apply the
         * submitted data.
         */
        private const val SCROLL_TIME_DELAY_IN_MS = 300L
    }

}
