package app.norvator.tv.norvator.model.members

import app.norvator.tv.norvator.model.tvapi.Member

/** What the member list shows: the members, the selected one, the limit and the translated labels. */
data class MemberAdapterModel(
    val members: List<Member>,
    val selectedMemberId: String,
    val defaultMemberName: String,
    val maxMemberCount: Int,
    val editMemberText: String,
    val addMemberText: String,
    val whoIsWatchingText: String,
)
