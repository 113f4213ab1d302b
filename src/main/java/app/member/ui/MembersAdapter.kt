/*
 * Supplies a list of member icons to MemberViewHolder rows inflated from item_member, and gives
 * every row the same click listener.
 */
package app.member.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.norvator.tv.norvator.model.tvapi.MemberIcon
import nl.wellaria.vlaanderen.R

class MembersAdapter(private val callback: OnMemberClickListener) : RecyclerView.Adapter<MemberViewHolder>() {

    interface OnMemberClickListener {
        fun onMemberSelected(memberIcon: MemberIcon)
    }

    /**
     * The adapter keeps its own copy of the icons, and setAvatars replaces its whole content.
     */
    private val avatars = ArrayList<MemberIcon>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MemberViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_member, parent, false)
        return MemberViewHolder(view)
    }

    override fun getItemCount(): Int = avatars.size

    fun setAvatars(avatars: List<MemberIcon>) {
        this.avatars.clear()
        this.avatars.addAll(avatars)
        // Because the list is swapped wholesale, every row is redrawn rather than diffed.
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: MemberViewHolder, position: Int) {
        holder.bind(avatars[position], callback)
    }

}
