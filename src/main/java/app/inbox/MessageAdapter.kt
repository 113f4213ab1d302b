/*
 * Shows inbox messages in a RecyclerView list. Messages the listener rejects are dropped, and the
 * rest are put in order before ListAdapter diffs them against the current rows. Each row comes
 * from one layout. Its holder looks up its views once, then fills them on every bind from the
 * message's fields and tags. Taps are passed back to the same listener that does the filtering.
 * Callers should go through submitMessages rather than submitList, so that filtering and ordering
 * are applied.
 */
package app.inbox

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.norvator.tv.norvator.model.asset.AssetLabel
import app.norvator.tv.norvator.tvapi.library.collection.setLabel
import app.ui.hasHighlightedTag
import app.ui.hasOpenedTag
import app.ui.hasPinnedTag
import app.ui.imageoverlay.inflate
import ds.glide.loadImageWithBuilder
import app.util2.DateTimeUtils
import nl.wellaria.vlaanderen.R
import tv.norvator.norvator_components.FontImageView
import java.util.Comparator
import java.util.Locale

/**
 * When highlightLabel is null, no row shows the highlight label, even for highlighted messages.
 */
class MessageAdapter(private val highlightLabel: AssetLabel?, private val callback: MessageListener?, private val appLocale: Locale) : ListAdapter<InboxMessage, MessageAdapter.MessageViewHolder>(Callbacks.MessageDiffCallback) {

    interface MessageListener {
        fun onMessageSelected(selectedMessage: InboxMessage)
        /**
         * Returning true removes the message from the displayed list.
         */
        fun isFiltered(selectedMessage: InboxMessage) : Boolean
    }

    /**
     * The position refers to the filtered and ordered list, not to the list passed to
     * submitMessages.
     */
    fun getMessage(position : Int): InboxMessage {
        return getItem(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageViewHolder {
        val view: View = parent.inflate(R.layout.zenvoto_inbox_item)

        return MessageViewHolder(view, highlightLabel, callback, appLocale)
    }

    override fun onBindViewHolder(holder: MessageViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    internal class TimeComparator : Comparator<InboxMessage> {
        override fun compare(o1: InboxMessage, o2: InboxMessage): Int {
            // The comparison is negated so that newer timestamps come first: timestamps 200 and
            // 100 sort as 200, then 100.
            return (-o1.timestamp.compareTo(o2.timestamp))
        }
    }

    class MessageViewHolder(itemView: View, private val assetLabel: AssetLabel?, private val callback: MessageListener?, private val appLocale: Locale) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: InboxMessage) {
            image.loadImageWithBuilder(item.imageUrl)
            messageTitle.text = item.title
            // The stored timestamp is multiplied by 1000 before formatting, so a stored 60 is
            // passed as 60000.
            messageTimeReceived.text = DateTimeUtils.formatWithPattern(item.timestamp * 1000, "EEE dd MMM HH:mm", appLocale)
            messageDescription.text = item.description
            // INVISIBLE keeps the icon's space, so read and unread rows stay aligned.
            unreadIcon.visibility = if (item.hasOpenedTag()) View.INVISIBLE else View.VISIBLE

            // A highlighted message shows the label only if the adapter was given one; otherwise
            // it looks like a plain row.
            if (item.hasHighlightedTag() && assetLabel != null) {
                highlighedIcon.setLabel(assetLabel)
                highlighedIcon.visibility = View.VISIBLE
            } else {
                // Holders are recycled, so the icon must be hidden here, or a label from an
                // earlier message would remain.
                highlighedIcon.visibility = View.GONE
            }

            pinIcon.visibility = if (item.hasPinnedTag()) View.VISIBLE else View.GONE

            // The listener is set again on every bind, so a recycled row reports its current
            // message and not an old one.
            itemView.setOnClickListener {
                callback?.onMessageSelected(item)
            }
        }

        /**
         * These views are looked up once, when the holder is built; !! throws if the layout lacks
         * any of these ids.
         */
        private val unreadIcon = itemView.findViewById<ImageView>(R.id.icon_unread)!!
        private val image = itemView.findViewById<ImageView>(R.id.message_image)!!
        private val messageTitle = itemView.findViewById<TextView>(R.id.message_title)!!
        private val messageTimeReceived = itemView.findViewById<TextView>(R.id.message_time_received)!!
        private val messageDescription = itemView.findViewById<TextView>(R.id.message_description)!!
        private val highlighedIcon = itemView.findViewById<TextView>(R.id.asset_label)!!
        private val pinIcon = itemView.findViewById<FontImageView>(R.id.pin)!!
    }

    companion object Callbacks {
        object MessageDiffCallback : DiffUtil.ItemCallback<InboxMessage>() {
            override fun areItemsTheSame(oldItem: InboxMessage, newItem: InboxMessage): Boolean {
                // Rows with the same id are treated as the same row and updated in place, not
                // removed and inserted.
                return oldItem.id == newItem.id
            }

            override fun areContentsTheSame(oldItem: InboxMessage, newItem: InboxMessage): Boolean {
                // Everything bind shows is compared, so a same-id change to tags or timestamp is
                // rebound.
                return oldItem.title == newItem.title && oldItem.description == newItem.description && oldItem.imageUrl == newItem.imageUrl &&
                        oldItem.timestamp == newItem.timestamp && oldItem.hasOpenedTag() == newItem.hasOpenedTag() &&
                        oldItem.hasHighlightedTag() == newItem.hasHighlightedTag() && oldItem.hasPinnedTag() == newItem.hasPinnedTag()
            }
        }
    }

    fun submitMessages(newMessages: List<InboxMessage>) {
        submitList(arrangeMessages(newMessages))
    }

    // Highlighted messages first, then pinned ones, then the rest; each group newest first.
    private fun arrangeMessages(newMessages: List<InboxMessage>): List<InboxMessage> {
        // The comparison with true is needed because callback may be null; a null callback keeps
        // every message.
        val filteredMessages = newMessages.filterNot { callback?.isFiltered(it) == true }
        // Sorting happens once, before grouping; filter keeps that order, so each group stays
        // newest first.
        val sortedMessages = filteredMessages.sortedWith(MessageAdapter.TimeComparator())

        val highlighted = sortedMessages.filter { it.hasHighlightedTag() }
        // A message that is both highlighted and pinned goes only into the highlighted group.
        val pinned = sortedMessages.filter { it.hasPinnedTag() && !highlighted.contains(it) }
        val others = sortedMessages.filter { !pinned.contains(it) && !highlighted.contains(it) }

        // Example: A highlighted at 100, B pinned at 300, C plain at 200 gives A, B, C.
        return highlighted + pinned + others
    }
}
