/*
 * Builds the member list for a RecyclerView from a MemberAdapterModel and turns it into typed
 * rows: an optional header, one card per member, and an optional add-member entry. bindModel
 * stores the model and calls updateItems, which rebuilds the row list, diffs it against the
 * previous rows and then swaps it in. The Callback object is shared with every holder, so its
 * editMode, settingsMode and currentSelectedMemberId decide which rows exist and how each one
 * binds. Item widths are computed in the companion from the display width, the first item
 * decoration's left offset and a settings-only selected-member offset. The transformation lambda
 * applies those widths and is handed to each member holder.
 */
package app.member.ui

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.adapter.item.BaseViewHolder
import app.adapter.item.ListDiffCallback
import app.adapter.item.ListItem
import app.di.ResourceIds
import app.norvator.tv.norvator.model.members.MemberAdapterModel
import app.norvator.tv.norvator.model.tvapi.Member
import app.norvator.tv.norvator.tvapi.view.MemberAvatar
import nl.wellaria.vlaanderen.R

class MemberAdapter(val callback: Callback, val isFromSettings: Boolean = false) : RecyclerView.Adapter<BaseViewHolder<*, *>>() {

    /**
     * settingsMode is fixed at construction, while editMode and currentSelectedMemberId can change
     * and are read again on every updateItems call and every bind, so callers set them before
     * calling updateItems.
     */
    abstract class Callback(val settingsMode: Boolean = false) {

        var editMode = false
        var currentSelectedMemberId: String = "0"

        abstract fun onAddMemberClick()
        abstract fun onMemberEdit(member: Member, sharedAvatar: View, sharedEdit: View)
        abstract fun onMemberSelected(id: String)
    }

    /**
     * Set only by bindModel; while it is null, normal mode keeps members in their stored order.
     */
    private var selectedMemberId: String? = null
    /**
     * Rows currently shown; getItemCount, getItemViewType and both bind methods index into this
     * list, and updateItems replaces its contents wholesale.
     */
    private val items = ArrayList<ListItem<Any>>()

    private val members = ArrayList<Member>()
    private var addMemberText: String = ""
    private var editMembersText: String = ""
    private var defMemberName: String = ""
    private var whoIsWatchingText: String = ""

    /**
     * Captures callback.settingsMode the first time a holder is created and is passed to every
     * member holder.
     */
    private val calculateItemWidth: Boolean by lazy { callback.settingsMode }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Stays -1 until bindModel runs, so no add-member row can appear before then, because
     * members.size is never below -1.
     */
    private var maxMembersCount = -1
    override fun getItemViewType(position: Int): Int {
        return items[position].viewType
    }

    override fun onBindViewHolder(holder: BaseViewHolder<*, *>, position: Int) {
        val item = items[position]
        (holder as? BaseViewHolder<Any, Any>)
            ?.bind(item, callback)
    }

    /**
     * Partial rebinds forward the payloads as bundles, as produced by the differ functions stored
     * in each ListItem.
     */
    override fun onBindViewHolder(holder: BaseViewHolder<*, *>, position: Int, payloads: List<Any>) {
        val item = items[position]
        (holder as? BaseViewHolder<Any, Any>)?.bind(item, callback, payloads as MutableList<Bundle>)
    }

    /**
     * View types match those set in updateItems: 0 is the header, 1 a member, 2 the add-member
     * entry, and 3 the currently selected member when opened from settings; any other value
     * throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<*, *> = when (viewType) {
        0 -> MemberHeaderHolder.create(parent)
        1 -> MemberPickerHolder.create(
            parent,
            calculateItemWidth,
            isFromSettings,
            transformation
        )
        2 -> MemberEditHolder.create(
            parent,
            calculateItemWidth,
            isFromSettings,
            transformation
        )
        3 -> MemberAvatarHolder.create(
            parent,
            calculateItemWidth,
            isFromSettings,
            transformation
        )
        else -> throw IllegalArgumentException("Received unsupported itemViewType: $viewType")
    }

    fun updateItems(editModeChanged: Boolean) {
        val newItems = ArrayList<ListItem<Any>>()

        // In edit or settings mode the list has no header and keeps the stored order; otherwise
        // the header goes first and the member list passes through moveSelectedFirst with the
        // selected id.
        val result: List<Member> = if (callback.editMode || callback.settingsMode) {
            members
        } else {
            newItems.add(ListItem(0, whoIsWatchingText))

            selectedMemberId?.let {
                members.moveSelectedFirst(it)
            } ?: members
        }

        result.forEach {
            // The default member gets the localized default name
            if (it.id == "0" && (it.type != null || it.name == "sg.ui.member.default.name")) {
                // The rename writes into the Member object held in members, so it persists across
                // later updateItems calls.
                it.name = defMemberName
            }

            // The selected member becomes a type 3 row only when settingsMode and isFromSettings
            // are both true; every other member is type 1. Ids are parsed with toInt() for the row
            // id, so a non-numeric id throws NumberFormatException.
            if (it.id == callback.currentSelectedMemberId && callback.settingsMode && isFromSettings) {
                newItems.add(
                    ListItem(
                        3,
                        it,
                        it.id.toInt(),
                        MemberViewHolder2.differ
                    ) as ListItem<Any>
                )
            } else {
                newItems.add(ListItem(1, it, it.id.toInt(), MemberViewHolder2.differ) as ListItem<Any>)
            }
        }
        // Example: with maxMembersCount 5 and 4 members, the add row is appended in normal or
        // settings mode but not while editing.
        if (members.size < maxMembersCount && !callback.editMode)
            newItems.add(ListItem(2, addMemberText, diffFinder = MemberEditHolder.differ) as ListItem<Any>)

        // With fewer than two previous rows, such as on the first bind, no diff is computed and
        // the rows are simply replaced.
        if (items.size >= 2) {
            val diffResult = DiffUtil.calculateDiff(ListDiffCallback(items, newItems, editModeChanged))
            diffResult.dispatchUpdatesTo(this)
        }
        items.clear()
        items.addAll(newItems)

        // When editModeChanged is false, a full notifyDataSetChanged follows whatever the diff
        // dispatched, so every row rebinds; when true, only the diff's updates are delivered.
        if (!editModeChanged) {
            notifyDataSetChanged()
        }
    }

    /**
     * Sets the item view to the computed width and makes the avatar a square of that width;
     * ResourceIds.memberAvatar must exist in the item layout or the !! throws.
     */
    private val transformation: ((itemView: View, parent: ViewGroup, selectedMember: Boolean) -> View) =
        { itemView: View, parent: ViewGroup, selectedMember: Boolean ->

            val itemWidth = computeItemWidth(itemView, parent, selectedMember, isFromSettings)
            itemView.layoutParams = ViewGroup.MarginLayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
            val avatarLayoutParams = itemView.findViewById<MemberAvatar>(ResourceIds.memberAvatar)!!.layoutParams
            avatarLayoutParams.width = itemWidth
            avatarLayoutParams.height = itemWidth

            itemView
        }

    companion object {

        // Number of items visible at once on phones
        private const val VISIBLE_ITEMS_ON_PHONES = 3.5f

        /**
         * Returns WRAP_CONTENT unless parent is a RecyclerView with at least one decoration. Only
         * decoration 0 is measured, through getItemOffsets with a fresh State, and its left offset
         * serves as the per-item padding.
         */
        fun computeItemWidth(
            itemView: View,
            parent: ViewGroup,
            selectedMember: Boolean,
            isFromSettings: Boolean
        ): Int {
            // Width comes from the display width minus the parent's left padding, not from the
            // recycler's measured width.
            val recyclerWidth = itemView.context.resources.displayMetrics.widthPixels - parent.paddingLeft
            val sizeOfOffSet = getSelectedMemberOffset(itemView.context, isFromSettings)

            (parent as? RecyclerView)?.let { recycler ->
                if (recycler.itemDecorationCount > 0) {
                    val rect = Rect()
                    recycler.getItemDecorationAt(0).getItemOffsets(rect, itemView, recycler, RecyclerView.State())
                    val itemPadding = rect.left
                    return if (parent.context.resources.getBoolean(R.bool.is_tablet)) {
                        calculateItemWidthForTablet(recyclerWidth, recycler, itemPadding, sizeOfOffSet, selectedMember)
                    } else {
                        calculateItemWidthForPhone(recyclerWidth, itemPadding, sizeOfOffSet, selectedMember)
                    }
                }
            }
            return ViewGroup.LayoutParams.WRAP_CONTENT
        }

        private fun calculateItemWidthForPhone(recyclerWidth: Int, itemPadding: Int, sizeOfOffSet: Int, selectedMember: Boolean): Int {
            // Example: width 1080, padding 16 and offset 0 give (1080 - 4 * 16) / 3.5 = 290 px
            // after truncation, since ceil(3.5) = 4 paddings are subtracted.
            val calculatedItemWidth =
                ((recyclerWidth - Math.ceil(VISIBLE_ITEMS_ON_PHONES.toDouble()) * itemPadding - sizeOfOffSet) / VISIBLE_ITEMS_ON_PHONES).toInt()
            return calculatedItemWidth + if (selectedMember) sizeOfOffSet else 0
        }

        private fun calculateItemWidthForTablet(
            recyclerWidth: Int,
            recycler: RecyclerView,
            itemPadding: Int,
            sizeOfOffSet: Int,
            selectedMember: Boolean
        ): Int {
            val defaultItemWidth = recycler.context.resources.getDimensionPixelSize(R.dimen.cardMembersSmallSize)
            val itemMinimalWidth = defaultItemWidth + itemPadding + if (selectedMember) sizeOfOffSet else 0
            // spanCount is how many minimum-width items fit side by side; if every adapter row
            // fits, items keep the default size.
            val spanCount = (recyclerWidth / itemMinimalWidth)

            val adapter = recycler.adapter!!
            if (spanCount >= adapter.itemCount) {
                return defaultItemWidth + if (selectedMember) sizeOfOffSet else 0
            }

            // Otherwise the width is shared among spanCount + 0.5 items. Example: width 1200,
            // default 200, padding 20, not selected: minimum 220, spanCount 5, and with 8 rows
            // (1200 - 6 * 20) / 5.5 = 196.
            val calculatedItemWidth =
                ((recyclerWidth - (spanCount + 1) * itemPadding - sizeOfOffSet) / (spanCount + 0.5f)).toInt()
            return calculatedItemWidth + if (selectedMember) sizeOfOffSet else 0
        }

        /**
         * The offset applies only when isFromSettings is true; otherwise it is 0.
         */
        private fun getSelectedMemberOffset(context: Context, isFromSettings: Boolean): Int {
            return if (isFromSettings) {
                context.resources.getDimensionPixelSize(R.dimen.selectedMemberOffset)
            } else
                return 0
        }
    }

    /**
     * Copies the model's members into the adapter's own list, then always redraws with
     * editModeChanged false, which ends in notifyDataSetChanged.
     */
    fun bindModel(model: MemberAdapterModel) {
        members.clear()
        members.addAll(model.members)

        maxMembersCount = model.maxMemberCount
        addMemberText = model.addMemberText
        defMemberName = model.defaultMemberName
        editMembersText = model.editMemberText
        whoIsWatchingText = model.whoIsWatchingText
        selectedMemberId = model.selectedMemberId
        updateItems(false)
    }

}
