/*
 * Shows one channel's programs as a vertical list in a column of a slot-machine style guide and
 * keeps that column in step with the other columns through a shared scroll subject. bind resets
 * the column for a channel, creates an EpgPresenter and subscribes to the subject. The presenter
 * then calls back into the GuideCallbacks methods to fill or clear the list. When the user drags
 * this column, onScrolled publishes the time under the reference line. The other columns receive
 * it in applyScrollModel and scroll to the same time, while this column ignores its own message.
 */
package app.norvator.tv.norvator.tvguide.slotMachineGuide.programsItem

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.ContentLoadingProgressBar
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.viewScope
import app.di.ResourceIds
import app.di.tv.BouquetEpgViewModel
import app.di.tv.SlotMachineGuideScrollModel
import app.di3.TranslationService
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.common.ui.CenterItemLayoutManager
import app.norvator.tv.norvator.model.channel.BouquetChannelModel
import app.norvator.tv.norvator.model.tvapi.TimeRange
import app.tvguide.EpgPresenter
import app.tvguide.GuideCallbacks
import app.tvguide.SlotMachineGuideAdapter
import app.ui.membericon.DividerItemDecoration2
import adapterimage.AdapterImageSizer
import app.util.openAsset
import com.google.android.material.button.MaterialButton
import io.reactivex.MaybeEmitter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import nl.wellaria.vlaanderen.R

/**
 * Registers as a lifecycle observer so that ON_RESUME can reload programs for the channel it
 * shows.
 */
class SlotMachineGuideProgramsItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    FrameLayout(context, attrs, defStyleAttr), GuideCallbacks, LifecycleObserver {
    /**
     * Starts at -2 so that it differs from scrollingChannelNumber's initial -1, and the scroll
     * listener emits nothing before bind and a touch.
     */
    private var channelNumber = -2
    /**
     * Holds the lcn of the column the user is dragging. It is set on ACTION_DOWN and by incoming
     * Timestamp models, and it is reset to -1 by bind.
     */
    private var scrollingChannelNumber = -1
    /**
     * Must be assigned before bind, because bind passes it to the EpgPresenter.
     */
    lateinit var scope: CoroutineScope
    private lateinit var presenter: EpgPresenter

    private var viewModel: BouquetEpgViewModel? = null

    private var scrollTimeStampSubject: io.reactivex.subjects.PublishSubject<SlotMachineGuideScrollModel>? = null

    private var onDetach: MaybeEmitter<Boolean>? = null

    /**
     * Holds the last time placed at the reference line. The adapter callback and onResume reuse
     * it.
     */
    private var viewTimestamp: Long = 0

    private var adapter: SlotMachineGuideAdapter? = null

    /**
     * Holds only the subscription from the latest bind.
     */
    private var scrollTimeStampDisposable: io.reactivex.disposables.Disposable? = null

    private var selectedDate = 0L

    private var channel: BouquetChannelModel? = null

    init {
        ExApplication.AppComponentAccessor.appComponent().inject(this)
        inflate(context, R.layout.slot_machine_guide_programs_item_view, this)
        setupRecyclerView()
        // Because onDetachedFromWindow removes the observer, onAttachedToWindow adds it again.
        if (context is LifecycleOwner) {
            context.lifecycle.addObserver(this)
        }
    }

    lateinit var translator: TranslationService

    /**
     * Gets an adapter position and an offset for the timestamp. The offset is then corrected so
     * the time lands on the reference line instead of the list's middle.
     */
    private fun scrollToTimestamp(
        timestamp: Long,
        takeDefaultHeightOfItem: Boolean
    ) {
        // With no adapter this is 0, so the fallback branch below is skipped.
        var position: Int = adapter?.findItemIndex(timestamp)?:0
        val position1 =
            if (position == -1) {
                // When no item contains the timestamp, the list scrolls to the first item after
                // it, using that item's own scroll offset.
                position = adapter?.findPositionAfter(timestamp)?:0
                adapter?.getItemScrollOffset(position)?:0
            } else {
                adapter?.getTimelineOffset(timestamp, takeDefaultHeightOfItem)?:0
            }

        var additionalOffset = 0
        // Half the list height is the center that the offset is measured from; before layout it is
        // 0 and no correction is made.
        val timelinePosition = findViewById<RecyclerView>(ResourceIds.programsList)!!.height / 2
        if (timelinePosition > 0) {
            // For example, a list 800 px tall gives 400, and a reference line at 450 px gives +50
            // px.
            additionalOffset = getTimelinePosition() - timelinePosition
        }

        val layoutManager =
            findViewById<RecyclerView>(ResourceIds.programsList)!!.layoutManager as LinearLayoutManager
        // Posted so that the scroll runs after the pending layout pass.
        post { scrollLayoutToOffset(layoutManager, position, position1 + additionalOffset) }
    }

    /**
     * Only NowTimestamp and Timestamp models move the list; Action models pass through unused.
     */
    private fun applyScrollModel(timestamp: SlotMachineGuideScrollModel) {
        if (timestamp is SlotMachineGuideScrollModel.NowTimestamp || timestamp is SlotMachineGuideScrollModel.Timestamp)
            // An empty list has nothing to scroll to. A null adapter still passes, because null !=
            // 0.
            if (adapter?.itemCount != 0) {
                // A jump to now cancels any fling still running in this column.
                if (timestamp is SlotMachineGuideScrollModel.NowTimestamp) {
                    findViewById<RecyclerView>(ResourceIds.programsList)!!.stopScroll()
                }

                if (timestamp is SlotMachineGuideScrollModel.Timestamp) {
                    scrollingChannelNumber = timestamp.scrollingChannel
                    // The column that sent the timestamp is already at that position, so scrolling
                    // it again would feed back into its own scroll listener.
                    if (scrollingChannelNumber == channelNumber) {
                        return
                    }
                }

                viewTimestamp = timestamp.timestamp
                scrollToTimestamp(viewTimestamp, false)
            }
    }

    /**
     * Keeps the layout manager's center offset equal to half the list height, which can change
     * after the list is filled.
     */
    private fun centerTimelineItem() {
        val layoutManager =
            findViewById<RecyclerView>(ResourceIds.programsList)!!.layoutManager as CenterItemLayoutManager

        if (layoutManager.centerOffset != findViewById<RecyclerView>(ResourceIds.programsList)!!.height / 2) {
            findViewById<RecyclerView>(ResourceIds.programsList)!!.post { centerLayoutManager(layoutManager, this@SlotMachineGuideProgramsItemView) }
        }
    }

    /**
     * Translates the no-program text and the watch button label off the main call path, inside the
     * view's coroutine scope.
     */
    private fun showNoProgramInfo() {
        viewScope().launch {
            findViewById<TextView>(ResourceIds.noProgramInfoText)!!.text = translator.translateArrayAsync("sg.ui.epg.no_prog_info", *emptyArray<Any?>())
            findViewById<MaterialButton>(ResourceIds.watchButton)!!.text = translator.translateArrayAsync("sg.ui.action.watch", *emptyArray<Any?>())
        }
    }


    /**
     * Tells listeners which jump buttons to show from the list edge under the reference line. The
     * first item shows only top, the last only bottom, and a middle item neither. An empty list or
     * unknown position (-1) shows both. With 5 items, position 4 gives top false and bottom true.
     * A single-item list matches the position 0 branch.
     */
    private fun emitScrollTimestamp(position: Int, timestamp: Long) {
        if (
            adapter?.itemCount == 0 || position == -1
        ) {
            scrollTimeStampSubject?.onNext(SlotMachineGuideScrollModel.Action(timestamp, isTopButtonVisible = true, isBottomButtonVisible = true))
        } else if (position == 0) {
            scrollTimeStampSubject?.onNext(SlotMachineGuideScrollModel.Action(timestamp, isTopButtonVisible = true, isBottomButtonVisible = false))
        } else if (position == (adapter?.itemCount?:0) - 1) {
            scrollTimeStampSubject?.onNext(SlotMachineGuideScrollModel.Action(timestamp, isTopButtonVisible = false, isBottomButtonVisible = true))
        } else {
            scrollTimeStampSubject?.onNext(SlotMachineGuideScrollModel.Action(timestamp, isTopButtonVisible = false, isBottomButtonVisible = false))
        }
    }

    private fun setupAdapter(assetsItemSizeFinder: AdapterImageSizer) {
        // Whenever the adapter invokes this callback, the column re-scrolls to the last stored
        // timestamp.
        adapter = SlotMachineGuideAdapter(assetsItemSizeFinder, context) { scrollToTimestamp(viewTimestamp, false) }
        findViewById<RecyclerView>(ResourceIds.programsList)!!.adapter = adapter
    }

    private fun setupRecyclerView() {
        val layoutManager = CenterItemLayoutManager(context, LinearLayoutManager.VERTICAL)
        findViewById<RecyclerView>(ResourceIds.programsList)!!.layoutManager = layoutManager

        // Adds dividers spaced by slot_machine_text_space, including one after the last item.
        DividerItemDecoration2(findViewById<RecyclerView>(ResourceIds.programsList)!!.context).apply {
            setMargin(
                findViewById<RecyclerView>(ResourceIds.programsList)!!.context.resources.getDimensionPixelSize(
                    R.dimen.slot_machine_text_space
                )
            )
            setDrawLastItemDivider(true)
            findViewById<RecyclerView>(ResourceIds.programsList)!!.addItemDecoration(this)
        }

        // Posted because the list height is 0 until its first layout.
        findViewById<RecyclerView>(ResourceIds.programsList)!!.post { centerLayoutInView(layoutManager, findViewById<RecyclerView>(ResourceIds.programsList)!!) }
        findViewById<RecyclerView>(ResourceIds.programsList)!!.isNestedScrollingEnabled = true
        findViewById<RecyclerView>(ResourceIds.programsList)!!.addOnItemTouchListener(object : RecyclerView.OnItemTouchListener {
            override fun onInterceptTouchEvent(rv: RecyclerView, motionEvent: MotionEvent): Boolean {
                // A finger going down marks this column as the one the user drives, so only its
                // scroll listener publishes.
                if (motionEvent.action == MotionEvent.ACTION_DOWN) {
                    scrollingChannelNumber = channelNumber
                    // Stops a running fling so that the touch takes hold at once.
                    if (rv.scrollState == RecyclerView.SCROLL_STATE_SETTLING) {
                        rv.stopScroll()
                    }
                }

                // Returning false leaves all gesture handling to the RecyclerView itself.
                return false
            }

            override fun onTouchEvent(rv: RecyclerView, motionEvent: MotionEvent) {
            }

            override fun onRequestDisallowInterceptTouchEvent(b: Boolean) {
            }

        })
        findViewById<RecyclerView>(ResourceIds.programsList)!!.setOnTouchListener { view, motionEvent -> onTouchParentIntercept(view, motionEvent) }
        findViewById<RecyclerView>(ResourceIds.programsList)!!.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Programmatic scrolls caused by other columns leave scrollingChannelNumber set to
                // another lcn, so they publish nothing here.
                if (scrollingChannelNumber == channelNumber) {
                    // Finds the item under the reference line at the list's left edge; if there is
                    // none, such as in a gap or an empty list, nothing is published.
                    val view = recyclerView.findChildViewUnder(recyclerView.left.toFloat(), getTimelinePosition().toFloat())
                            ?: return

                    val itemPosition = recyclerView.getChildAdapterPosition(view)
                    // The adapter turns the item position, the item's top and the reference line
                    // into a time; with no adapter this is 0.
                    val timestamp = adapter?.getTimeAtOffset(
                            itemPosition,
                            view.y.toInt(),
                        getTimelinePosition()) ?: 0L
                    viewTimestamp = timestamp
                    // Carries this channel's lcn so the other columns follow and this one ignores
                    // the echo.
                    scrollTimeStampSubject?.onNext(SlotMachineGuideScrollModel.Timestamp(timestamp, channelNumber))
                    emitScrollTimestamp(itemPosition, timestamp)
                }
            }
        })
    }

    /**
     * Called back by the presenter after programs are available. It hands the view model and date
     * to the adapter before the channel, so the adapter can use them while building the items.
     */
    override fun showPrograms(
        programs: BouquetChannelModel,
        initialTimestamp: Long
    ) {
        adapter?.apply {
            setViewModel(this@SlotMachineGuideProgramsItemView.viewModel)
            setSelectedDate(this@SlotMachineGuideProgramsItemView.selectedDate)
            showChannel(programs)
        }
        centerTimelineItem()
        // A timestamp of 0 or less leaves the list where it is.
        if (initialTimestamp > 0)
            applyScrollModel(SlotMachineGuideScrollModel.NowTimestamp(initialTimestamp))
    }

    /**
     * Shows the no-program-info layout and makes the watch button open the current channel. It
     * does not wire the button if no channel is bound.
     */
    override fun showLoading() {
        findViewById<LinearLayout>(ResourceIds.noProgramInfoLayout)!!.visibility = View.VISIBLE
        channel?.let { c -> findViewById<MaterialButton>(ResourceIds.watchButton)!!.setOnClickListener { onWatchClick(this@SlotMachineGuideProgramsItemView, c) } }
    }

    /**
     * Hides that layout and removes the watch button's click listener.
     */
    override fun hideLoading() {
        findViewById<LinearLayout>(ResourceIds.noProgramInfoLayout)!!.visibility = View.GONE
        findViewById<MaterialButton>(ResourceIds.watchButton)!!.setOnClickListener(null)
    }

    /**
     * Hides the progress bar.
     */
    override fun showError() {
        findViewById<ContentLoadingProgressBar>(ResourceIds.progressBar)!!.visibility = View.GONE
    }

    override fun clearPrograms() {
        // Shows the progress bar.
        findViewById<ContentLoadingProgressBar>(ResourceIds.progressBar)!!.visibility = View.VISIBLE
    }

    private fun getTimelinePosition(): Int {
        // Converts the view model's reference line into this view's coordinates by subtracting
        // top. For example, 600 − 100 gives 500. Without a view model it returns 0.
        return viewModel?.getReferenceLinePosition()?.minus(top) ?: 0
    }

    /**
     * Readies a column for a channel. It clears the old list, stores the state used by the scroll
     * code and asks the presenter for programs. It then starts listening to the shared subject.
     */
    internal fun bind(
        channel: BouquetChannelModel,
        selectedDate: Long,
        scrollTimeStampSubject: io.reactivex.subjects.PublishSubject<SlotMachineGuideScrollModel>,
        timestamp: Long,
        viewModel: BouquetEpgViewModel?,
        assetsItemSizeFinder: AdapterImageSizer
    ) {
        // Until the user touches this column, its scroll listener stays silent.
        scrollingChannelNumber = -1
        channelNumber = channel.channelAsset.lcn
        this.channel = channel
        this.scrollTimeStampSubject = scrollTimeStampSubject
        viewTimestamp = timestamp
        this.selectedDate = selectedDate
        this.viewModel = viewModel
        // The adapter is created once and reused across binds.
        if (adapter == null) {
            setupAdapter(assetsItemSizeFinder)
        }
        presenter = EpgPresenter(this, ExApplication.AppComponentAccessor.appComponent().msqEpgController, scope)
        // Clears the previous channel's items before the new ones arrive.
        adapter?.submitList(null)
        adapter?.setSelectedDate(selectedDate)
        val selectedRange = TimeRange.tvGuideRange(selectedDate)
        // Programs already held for the guide range of this date are requested directly; otherwise
        // the presenter loads them.
        if (channel.programs.containsKey(selectedRange)) {
            presenter.requestPrograms(channel, timestamp, selectedRange)
        } else {
            presenter.loadPrograms(channel, selectedDate, timestamp)
        }

        // Each call adds a new subscription to the subject.
        scrollTimeStampDisposable = scrollTimeStampSubject.subscribe(
            { scrollTimestampModel ->
                applyScrollModel(scrollTimestampModel) },
            { error -> error.printStackTrace() }
        )
        showNoProgramInfo()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (context is LifecycleOwner) {
            (context as LifecycleOwner).lifecycle.addObserver(this)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // The observer is removed here, matching the add in init and onAttachedToWindow when the
        // context is a LifecycleOwner.
        onDetach?.onSuccess(true)
        (context as? LifecycleOwner)?.lifecycle?.removeObserver(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        // Refreshes only a list that has items, or one with no adapter yet. It picks cached
        // programs or a load in the same way as bind.
        if (adapter?.itemCount != 0) {
            channel?.let { model ->
                val selectedRange = TimeRange.tvGuideRange(selectedDate)
                val containsRange = model.programs.containsKey(selectedRange)
                if (containsRange) {
                    presenter.showPrograms(
                        model,
                        viewTimestamp,
                        selectedRange
                    )
                } else {
                    presenter.loadPrograms(model, selectedDate, viewTimestamp)
                }
            }

            // Updates recording markers on the existing items.
            adapter?.refreshRecordingState()
        }
    }

    /**
     * Ends the subscription made by the latest bind.
     */
    fun disposeScrollSubscription() {
        scrollTimeStampDisposable?.dispose()
    }

    private companion object {
        fun onWatchClick(parentView: SlotMachineGuideProgramsItemView, item: BouquetChannelModel) {
            parentView.context.openAsset(item.channelAsset, true)
        }

        /**
         * Sets the layout manager's center to half the list height.
         */
        fun centerLayoutManager(layoutManager: CenterItemLayoutManager, parentView: SlotMachineGuideProgramsItemView) {
            val timelineOffset = parentView.findViewById<RecyclerView>(ResourceIds.programsList)!!.height / 2
            layoutManager.centerOffset = timelineOffset
        }

        /**
         * Here findViewById returns the RecyclerView itself when its id is programsList, so the
         * center comes from that list's height.
         */
        fun centerLayoutInView(
            layoutManager: CenterItemLayoutManager,
            recyclerView: RecyclerView
        ) {
            val timelineOffset = recyclerView.findViewById<RecyclerView>(ResourceIds.programsList)!!.height / 2
            layoutManager.centerOffset = timelineOffset
        }

        fun scrollLayoutToOffset(
            layoutManager: LinearLayoutManager,
            position: Int,
            toScroll: Int
        ) {
            // The offset is measured from the list's top edge to the item's top.
            layoutManager.scrollToPositionWithOffset(position, toScroll)
        }

        // Keeps the parent from intercepting moves that start over a program item
        fun onTouchParentIntercept(view: View, motionEvent: MotionEvent): Boolean {
            // The first call is overridden below, since rv is the same view. The final state
            // depends on whether the finger is over an item.
            if (motionEvent.action == MotionEvent.ACTION_MOVE) {
                view.parent.requestDisallowInterceptTouchEvent(true)
                val rv = view as RecyclerView
                val childView = rv.findChildViewUnder(motionEvent.x, motionEvent.y)
                if (childView != null) {
                    rv.parent.requestDisallowInterceptTouchEvent(true)
                } else {
                    // Over an empty area the parent may take the move again.
                    rv.parent.requestDisallowInterceptTouchEvent(false)
                }
            }

            // Returning false lets the RecyclerView still handle the event.
            return false
        }
    }
}
