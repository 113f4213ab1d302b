/*
 * Shows one channel's programs for a selected day as a list of SlotMachineGuideProgramItem rows.
 * The program streaming now gets a taller layout, and every other program gets the default layout.
 * Callers store a date and a view model first; showChannel then builds items from both and submits
 * them, and ItemDiffCallback decides which rows rebind. When a live row's callback fires, the
 * whole list is rebuilt so the types are reassigned, and the outer listener is notified. The
 * remaining methods convert between timestamps, positions and pixel offsets using each type's
 * fixed height, so time stays proportional to distance within a row.
 */
package app.tvguide

import adapterimage.AdapterImageSizer
import android.content.Context
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.di.tv.BouquetEpgViewModel
import app.prefs2.hasMatchingRecording2
import app.prefs2.hasValidDeals
import app.prefs2.isPast
import app.prefs2.isSeriesScheduled
import app.norvator.tv.norvator.model.channel.BouquetChannelModel
import app.norvator.tv.norvator.model.tvapi.ShortEpg
import app.norvator.tv.norvator.model.tvapi.TimeRange
import app.norvator.tv.norvator.model.tvapi.isLiveStream
import app.ui.imageoverlay.inflateLayout
import app.util2.DateTimeUtils
import nl.wellaria.vlaanderen.R

class SlotMachineGuideAdapter(
    assetsItemSizeFinder: AdapterImageSizer,
    private val context: Context,
    private val onProgramFinishListener: () -> Unit
) : ListAdapter<SlotMachineGuideProgramItem, RecyclerView.ViewHolder>(
    ItemDiffCallback()
) {

    companion object {
        /**
         * Extra pixels added into CURRENT_PROGRAM's height on top of the image and default row
         * heights.
         */
        private const val PROGRESS_BAR_ADDITIONAL_SPACE = 20
    }

    /**
     * Key date for the channel's program map; it stays zero until setSelectedDate is called.
     */
    private var selectedDate: Long = 0L

    /**
     * While this is null, reminders read as false, entitlements as an empty list, and the
     * recording checks receive null.
     */
    private var viewModel: BouquetEpgViewModel? = null

    /**
     * Type 0, whose fixed height comes from slot_machine_default_program_item_height.
     */
    private val DEFAULT_PROGRAM = ProgramType(
        0,
        R.layout.slot_machine_guide_default_program_item,
        context.resources.getDimension(R.dimen.slot_machine_default_program_item_height)
            .toInt()
    )

    /**
     * Type 1 stacks the image, the default row height and the extra space; an image of 300 and a
     * default of 120 give 300 + 120 + 20 = 440.
     */
    private val CURRENT_PROGRAM = ProgramType(
        1,
        R.layout.slot_machine_guide_current_program_item,
        assetsItemSizeFinder.getImageHeight() +
                context.resources.getDimension(R.dimen.slot_machine_default_program_item_height)
                    .toInt() +
                PROGRESS_BAR_ADDITIONAL_SPACE
    )

    // Rebuilds the items so that each program gets its current type (live or not)
    private fun rebuildList() {
        // Every flag and the channel are copied from the current items and only the type is
        // recomputed; startTime and endTime fall back to the program's values again.
        val newList = ArrayList<SlotMachineGuideProgramItem>()
        for (index in 0 until itemCount) {
            newList.add(
                SlotMachineGuideProgramItem(
                    getItem(index).program,
                    programTypeFor(getItem(index).program),
                    getItem(index).channel,
                    getItem(index).isSingleRecording,
                    getItem(index).isSeriesRecording,
                    getItem(index).hasReminders,
                    getItem(index).canUserPlayIt,
                    getItem(index).replayAvailable
                )
            )
        }
        // submitList diffs against the old list, and since ItemDiffCallback compares type, only
        // rows whose live state changed rebind.
        submitList(newList)
    }

    /**
     * This is the same rule buildProgramItems applies inline, so both must change together.
     */
    private fun programTypeFor(program: ShortEpg): ProgramType = when {
        program.isLiveStream -> CURRENT_PROGRAM
        else -> DEFAULT_PROGRAM
    }

    /**
     * Comparing with true turns a null view model or a null reminder set into false.
     */
    private fun isReminderSet(program: ShortEpg) =
        viewModel?.remindersAssets?.contains(program.id) == true

    private fun isSeriesRecording(it: ShortEpg) = it.isSeriesScheduled(
        this.viewModel?.recordedAssets
    )

    private fun isSingleRecording(it: ShortEpg) = it.hasMatchingRecording2(
        this.viewModel?.recordedAssets
    )

    private fun buildProgramItems(it: BouquetChannelModel): List<SlotMachineGuideProgramItem> {
        val entitlements = viewModel?.entitlementsOfferIds ?: emptyList()
        // The lookup uses the guide range for selectedDate; with no entry for that range, orEmpty
        // yields an empty list.
        val programs = it.programs[TimeRange.tvGuideRange(selectedDate)]
        // Replay is flagged only for programs that have replay, are past and have valid deals;
        // playability comes from the channel's offers, not from the program.
        return programs?.map { program ->
            SlotMachineGuideProgramItem(
                program,
                if (program.isLiveStream) CURRENT_PROGRAM else DEFAULT_PROGRAM,
                it.channelAsset,
                isSingleRecording(program),
                isSeriesRecording(program),
                isReminderSet(program),
                it.isInOffers(entitlements),
                program.replay && program.isPast && program.hasValidDeals
            )
        }.orEmpty()
    }

    /**
     * Flags are mutated on the existing item objects, so diffing would find nothing changed;
     * notifyDataSetChanged makes every visible row rebind instead.
     */
    fun refreshRecordingState() {
        for (position in 0 until itemCount) {
            getItem(position).apply {
                isSingleRecording = isSingleRecording(program)
                isSeriesRecording = isSeriesRecording(program)
                hasReminders = isReminderSet(program)
            }
        }
        notifyDataSetChanged()
    }

    /**
     * This only stores the date, which takes effect on the next showChannel, so it must be called
     * before it.
     */
    fun setSelectedDate(selectedDate: Long) {
        this.selectedDate = selectedDate
    }

    /**
     * This must be set before showChannel or refreshRecordingState, or their reminder, recording
     * and entitlement lookups find nothing.
     */
    internal fun setViewModel(viewModel: BouquetEpgViewModel?) {
        this.viewModel = viewModel
    }

    /**
     * Replaces the whole list with this channel's programs for the stored date.
     */
    fun showChannel(channel: BouquetChannelModel) {
        val newList = ArrayList<SlotMachineGuideProgramItem>()
        newList.addAll(buildProgramItems(channel))
        submitList(newList)
    }

    override fun getItemViewType(position: Int): Int = getItem(position).type.intType

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ProgramItemBinder).bind(getItem(position))
    }

    /**
     * Any unknown view type falls back to the default holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
            DEFAULT_PROGRAM.intType -> {
                ProgramViewHolder(parent.inflateLayout(DEFAULT_PROGRAM.layoutResInt))
            }
            CURRENT_PROGRAM.intType -> {
                // The live row gets its computed height and a callback that rebuilds the list,
                // re-deriving every type, and then notifies the outer listener.
                ProgramRowViewHolder(
                    parent.inflateLayout(CURRENT_PROGRAM.layoutResInt),
                    CURRENT_PROGRAM.itemHeight
                ) {
                    rebuildList()
                    onProgramFinishListener()
                }
            }
            else -> {
                ProgramViewHolder(parent.inflateLayout(DEFAULT_PROGRAM.layoutResInt))
            }
        }

    /**
     * Any later position gives minus its type's height, so a live row gives -440 with the heights
     * above; position 0 and negative positions give 0.
     */
    fun getItemScrollOffset(position: Int): Int {
        return when {
            position == 0 -> 0 // first program doesn't need to adjust
            position > 0 -> -getItem(position).type.itemHeight // it starts at the top
            else -> 0
        }
    }

    /**
     * This returns the last index only when the timestamp is at or after the first start and past
     * the last end; every other case, including an empty list, returns 0. For items spanning 1000
     * to 5000, 6000 gives itemCount - 1 and 3000 gives 0.
     */
    fun findPositionAfter(timestamp: Long) = if (itemCount != 0 &&
        timestamp >= getItem(0).startTime && timestamp > getItem(itemCount - 1).endTime
    ) itemCount - 1 else 0

    /**
     * Gives minus the elapsed fraction of the row height. For a start of 1000, a duration of 600,
     * a timestamp of 1150 and a height of 200, progress is 0.75 and 0.75 * 200 - 200 = -50.
     */
    fun getTimelineOffset(timestamp: Long, takeDefaultHeightOfItem: Boolean): Int {
        val position = findItemIndex(timestamp)

        if (position == -1) {
            return 0
        }

        // With takeDefaultHeightOfItem set, the default height is used even when the matched item
        // is the taller live row.
        val itemHeight = when {
            takeDefaultHeightOfItem -> DEFAULT_PROGRAM.itemHeight
            else -> getItem(position).type.itemHeight
        }

        val progress = 1f - (timestamp - getItem(position).startTime).toFloat() /
                getItem(position).duration
        return (progress * itemHeight - itemHeight).toInt()
    }

    /**
     * A linear scan with inclusive bounds, so a timestamp equal to one program's end and the next
     * one's start matches the earlier item; -1 means no match or an empty list.
     */
    fun findItemIndex(timeStamp: Long): Int {
        for (position in 0 until itemCount) {
            getItem(position).apply {
                if (timeStamp >= startTime && timeStamp <= endTime) {
                    return position
                }
            }
        }

        return -1
    }

    /**
     * @param position Position of the item in the adapter.
     * @param scrollPositionInItem Offset of scrolling at the `position`.
     * @param referenceLinePosition Where we are finding the time in the guide.
     */
    fun getTimeAtOffset(
        position: Int,
        scrollPositionInItem: Int,
        referenceLinePosition: Int
    ): Long {
        // This is the fraction of the row between its top and the reference line; a reference of
        // 300, a scroll of 100 and a height of 400 give 0.5, which is passed with the item's start
        // and end to interpolateTime.
        val progress = (referenceLinePosition - scrollPositionInItem).toFloat() /
                getItem(position).type.itemHeight
        return DateTimeUtils.interpolateTime(
            getItem(position).startTime,
            getItem(position).endTime,
            progress
        )
    }

    /**
     * @param intType Internal view type
     * @param layoutResInt Layout resource for the program
     * @param itemHeight Height of the item
     */
    data class ProgramType(
        val intType: Int,
        @LayoutRes val layoutResInt: Int,
        val itemHeight: Int
    )

    /**
     * Rows count as the same item when their program ids match; contents compare only the listed
     * fields, so changes elsewhere in ShortEpg do not trigger a rebind.
     */
    class ItemDiffCallback : DiffUtil.ItemCallback<SlotMachineGuideProgramItem>() {
        override fun areItemsTheSame(oldItem: SlotMachineGuideProgramItem, newItem: SlotMachineGuideProgramItem): Boolean {
            return oldItem.program.id == newItem.program.id
        }

        override fun areContentsTheSame(oldItem: SlotMachineGuideProgramItem, newItem: SlotMachineGuideProgramItem): Boolean {
            return oldItem.program.title == newItem.program.title &&
                        oldItem.program.startTime == newItem.program.startTime &&
                        oldItem.isSingleRecording == newItem.isSingleRecording &&
                        oldItem.isSeriesRecording == newItem.isSeriesRecording &&
                        oldItem.hasReminders == newItem.hasReminders &&
                        oldItem.type == newItem.type &&
                        oldItem.canUserPlayIt == newItem.canUserPlayIt &&
                        oldItem.replayAvailable == newItem.replayAvailable
        }
    }
}
