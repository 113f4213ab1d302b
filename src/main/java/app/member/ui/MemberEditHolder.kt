/*
 * Holds the add-member row in the member list. A full bind shows the item's data as the label, and
 * a partial bind uses the text carried in payload bundles made by differ. bindNickname hides the
 * edit icon, draws a font glyph as the avatar and sends avatar clicks to the add-member callback.
 */
package app.member.ui

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import app.adapter.item.BaseViewHolder
import app.adapter.item.ListItem
import app.showcase.buildFont
import app.norvator.tv.norvator.tvapi.view.MemberAvatar
import app.ui.imageoverlay.inflate
import nl.wellaria.vlaanderen.R
import nl.wellaria.vlaanderen.R.id as IdRes

class MemberEditHolder(itemView: View, private val isFromSettings: Boolean) : BaseViewHolder<ListItem<String>, MemberAdapter.Callback>(itemView) {

    private val avatar: MemberAvatar = itemView.findViewById(IdRes.member_avatar)!!
    private val nickName: AppCompatTextView = itemView.findViewById(IdRes.member_nickname)!!
    private val editIcon: AppCompatImageView = itemView.findViewById(IdRes.member_edit)!!

    override fun bind(itemData: ListItem<String>, callback: MemberAdapter.Callback?, payloads: List<Bundle>?) = with(itemData) {
        // Each payload bundle is read for "text", with data used when the key is absent, and the
        // last bundle's text ends up on screen.
        if (payloads.isNullOrEmpty()) {
            // A callback is required, and a null callback throws here.
            bindNickname(data, callback!!)
        } else {
            payloads.forEach { bundle ->
                val text = bundle.getString("text", data)
                bindNickname(text, callback!!)
            }
        }
    }

    fun bindNickname(text: String, callback: MemberAdapter.Callback) = with(itemView.context) {

        editIcon.visibility = View.GONE
        // CENTER_INSIDE never enlarges the drawable, so the glyph stays at its built size inside
        // the avatar view.
        avatar.scaleType = ImageView.ScaleType.CENTER_INSIDE

        nickName.text = text

        avatar.setOnClickListener { callback.onAddMemberClick() }

        avatar.setImageDrawable(buildFont(this, "e95a") {
            setColor(ContextCompat.getColor(this@with, R.color.white))
            setSize(24)
        })

        // Runs after the text and image are set. The spacing between avatar and nickname depends
        // on whether the list is shown from settings.
        MemberLayoutUtils.applyMemberOffsets(this, avatar, nickName, isFromSettings)
    }

    companion object Factory {

        /**
         * The old value is not used, and the bundle holds only the new text under "text", the key
         * that bind reads.
         */
        val differ: (String,String) -> Bundle = { old, new -> Bundle().apply { putString("text", new) } }

        fun create(parent: ViewGroup, calculateItemWidth: Boolean, isFromSettings: Boolean, transformation: (View, ViewGroup, Boolean) -> View): MemberEditHolder {
            val view: View = parent.inflate(R.layout.item_member)
            if (calculateItemWidth) {
                transformation(view, parent, false)
            }
            return MemberEditHolder(view, isFromSettings)
        }
    }
}
