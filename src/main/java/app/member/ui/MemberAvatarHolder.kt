/*
 * Holds a member row that shows only the avatar. It inflates the shared member layout and always
 * turns off the nickname offset, whatever screen the list is on.
 */
package app.member.ui

import android.view.View
import android.view.ViewGroup
import app.ui.imageoverlay.inflate
import nl.wellaria.vlaanderen.R

class MemberAvatarHolder(itemView: View, isFromSettings: Boolean) :
    MemberViewHolder2(itemView, isFromSettings) {

    override fun isNickNameWithOffset(): Boolean = false

    companion object Factory {

        fun create(parent: ViewGroup, calculateItemWidth: Boolean, isFromSettings: Boolean, transformation: (View, ViewGroup, Boolean) -> View): MemberAvatarHolder {
            val view: View = parent.inflate(R.layout.item_member)
            // The width transformation runs only when asked for, and its third argument is always
            // false here, while MemberPickerHolder passes isFromSettings.
            if (calculateItemWidth) {
                transformation(view, parent, false)
            }
            view.layoutParams

            return MemberAvatarHolder(view, isFromSettings)
        }
    }
}
