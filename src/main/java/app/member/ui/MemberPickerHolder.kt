/*
 * Holds a member row for picking a member, and both the width transformation and the nickname
 * offset follow isFromSettings, so only settings lists get the offset layout.
 */
package app.member.ui

import android.view.View
import android.view.ViewGroup
import app.ui.imageoverlay.inflate
import nl.wellaria.vlaanderen.R

class MemberPickerHolder(itemView: View, private val isFromSettings: Boolean) :
    MemberViewHolder2(itemView, isFromSettings) {

    override fun isNickNameWithOffset(): Boolean = isFromSettings

    companion object {
        fun create(parent: ViewGroup, calculateItemWidth: Boolean, isFromSettings: Boolean, transformation: (View, ViewGroup, Boolean) -> View): MemberPickerHolder {
            val view = parent.inflate(R.layout.item_member)
            if (calculateItemWidth) {
                transformation(view, parent, isFromSettings)
            }
            return MemberPickerHolder(view, isFromSettings)
        }
    }
}
