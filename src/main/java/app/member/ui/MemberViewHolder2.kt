/*
 * Binds one Member to a card with avatar, nickname and edit icon, and turns taps into select or
 * edit calls on the shared MemberAdapter.Callback. The companion's differ builds the payload
 * bundles that bind later applies to the stored member for partial updates. Subclasses only
 * choose, through isNickNameWithOffset, which margin variant MemberLayoutUtils applies.
 */
package app.member.ui

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewTreeObserver
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.ViewCompat
import androidx.core.view.isGone
import app.adapter.item.BaseViewHolder
import app.adapter.item.ListItem
import app.norvator.tv.norvator.model.tvapi.Member
import app.norvator.tv.norvator.model.tvapi.MemberIcon
import app.norvator.tv.norvator.tvapi.view.MemberAvatar
import nl.wellaria.vlaanderen.R

abstract class MemberViewHolder2(itemView: View, private val isFromSettings: Boolean) : BaseViewHolder<ListItem<Member>, MemberAdapter.Callback>(itemView) {

    companion object ViewHolderCompanion {
        /**
         * Only changed fields go into the bundle, so an unchanged pair gives an empty bundle; the
         * icon is compared as a whole but sent as its url only.
         */
        val differ: (oldData: Member, newData: Member) -> Bundle = { oldData: Member, newData: Member ->
            Bundle().apply {
                if (oldData.name != newData.name) {
                    putString("nickname", newData.name)
                }
                if (oldData.icon != newData.icon) {
                    putString("icon", newData.icon.url)
                }
            }
        }
    }

    private var member: Member? = null

    /**
     * All three views must exist in the item layout; a missing id throws at construction.
     */
    private val avatar: MemberAvatar = itemView.findViewById(R.id.member_avatar)!!
    private val nickName: AppCompatTextView = itemView.findViewById(R.id.member_nickname)!!
    private val editIcon: AppCompatImageView = itemView.findViewById(R.id.member_edit)!!

    abstract fun isNickNameWithOffset(): Boolean

    override fun bind(itemData: ListItem<Member>, callback: MemberAdapter.Callback?, payloads: List<Bundle>?) {
        // A partial update applies each payload in order to the member bound earlier, and missing
        // keys keep their current values. If no member was bound yet, nothing is drawn.
        if (!payloads.isNullOrEmpty()) {
            member?.let {
                for (payload in payloads) {
                    it.name = payload.getString("nickname", it.name)
                    it.icon = MemberIcon(payload.getString("icon", it.icon.url))
                }
            }
        } else {
            member = itemData.data
        }
        member?.let {
            // callback must be non-null whenever a member is present, or the !! throws.
            bindMember(it, callback!!)
        }
    }

    fun bindMember(member: Member, callback: MemberAdapter.Callback) {
        // The selected state shows only in settings mode, and only for the member matching
        // currentSelectedMemberId.
        avatar.isSelected = (member.id == callback.currentSelectedMemberId && callback.settingsMode)

        // Align member name to start if it exceeds item width and center it if not
        nickName.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Remove listener after the first layout
                nickName.viewTreeObserver.removeOnGlobalLayoutListener(this)

                nickName.gravity =
                        if (nickName.paint.measureText(member.name) > itemView.width)
                            Gravity.START
                        else
                            Gravity.CENTER
            }
        })

        nickName.text = member.name
        // editMode is read at click time, so toggling it takes effect without binding the click
        // listener again.
        avatar.setOnClickListener {
            if (callback.editMode) {
                callback.onMemberEdit(member, avatar, editIcon)
            } else {
                callback.onMemberSelected(member.id)
            }
        }

        editIcon.isGone = !callback.editMode

        avatar.setAvatar(member.icon.url)
        // Names are built from the member id, which keeps them distinct between members for the
        // shared views passed to onMemberEdit.
        ViewCompat.setTransitionName(avatar, member.id + "avatar")
        ViewCompat.setTransitionName(editIcon, member.id + "edit")

        MemberLayoutUtils.applyMemberOffsets(context, avatar, nickName, isFromSettings, isNickNameWithOffset())
    }
}
