package app.norvator.tv.norvator.model.tvapi

import java.io.Serializable

/**
 * A member (profile) of the account. The edit screen changes name, kids and icon in place on a
 * [clone].
 */
data class Member(
    val id: String,
    var name: String,
    val type: String,
    var kids: Boolean,
    var icon: MemberIcon,
) : Serializable {
    fun clone(): Member = copy(icon = icon.copy())
}

/**
 * An avatar a member can pick.
 */
data class MemberIcon(val url: String) : Serializable
