/*
 * Shows one member as a circular avatar and reports taps on it to the adapter's listener.
 */
package app.member.ui

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import app.norvator.tv.norvator.model.tvapi.MemberIcon
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import ds.glide.loadImage
import nl.wellaria.vlaanderen.R

class MemberViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * The non-null assertions make construction throw if the item layout lacks any of these three
     * views.
     */
    private val avatar: AppCompatImageView = itemView.findViewById(R.id.member_avatar)!!
    private val editIcon: AppCompatImageView = itemView.findViewById(R.id.member_edit)!!
    private val nickname: TextView = itemView.findViewById(R.id.member_nickname)!!

    private fun notifyCallback(callback: MembersAdapter.OnMemberClickListener, memberIcon: MemberIcon, view: View) {
        callback.onMemberSelected(memberIcon)
    }

    fun bind(memberIcon: MemberIcon, callback: MembersAdapter.OnMemberClickListener) {
        // The edit icon and nickname are hidden on every bind, so a recycled row never shows them.
        editIcon.visibility = View.GONE
        nickname.visibility = View.GONE
        avatar.loadImage(memberIcon.url) {
            transform(CircleCrop())
        }
        // The click listener is replaced on each bind, so a tap always reports the member most
        // recently bound to this holder.
        avatar.setOnClickListener { view: View -> notifyCallback(callback, memberIcon, view) }
    }

}
