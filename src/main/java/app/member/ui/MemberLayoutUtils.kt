/*
 * Adjusts the top margins of a member card's avatar and nickname when the card is shown from
 * settings. They are left untouched otherwise, or when their layout params are not
 * ConstraintLayout params.
 */
package app.member.ui

import android.content.Context
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.norvator.tv.norvator.tvapi.view.MemberAvatar
import nl.wellaria.vlaanderen.R

object MemberLayoutUtils {

    fun applyMemberOffsets(
        context: Context,
        avatar: MemberAvatar,
        nickName: AppCompatTextView,
        isFromSettings: Boolean,
        shouldBeWithOffset: Boolean = false
        ) {
        if(isFromSettings) {
            val offset = context.resources.getDimensionPixelSize(R.dimen.selectedMemberOffset)
            // margin nickname
            (nickName.layoutParams as? ConstraintLayout.LayoutParams)?.let {
                // Example with offset 10: the with-offset variant gives nickname 10 and avatar 0,
                // the other gives 15 and 5, so the gap between them stays 10 either way.
                it.topMargin = if(shouldBeWithOffset) offset else (offset * 1.5).toInt()
            }

            // top margin of the avatar
            (avatar.layoutParams as? ConstraintLayout.LayoutParams)?.let {
                it.topMargin = if(shouldBeWithOffset) 0 else (offset / 2)
            }
        }
    }

}
