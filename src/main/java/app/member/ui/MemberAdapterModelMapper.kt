/*
 * Builds the member list adapter model by resolving four translation keys and bundling them with
 * the members, the selected member and the member limit. A second helper reorders a member list so
 * the selected member comes first.
 */
package app.member.ui

import translations.Translator
import app.norvator.tv.norvator.model.members.MemberAdapterModel
import app.norvator.tv.norvator.model.tvapi.Member

fun createAdapterModel(
    members: List<Member>,
    selectedMemberId: String,
    maxMemberCount: Int,
    translator: Translator
): MemberAdapterModel {
    // A missing translation becomes an empty string through orEmpty, so the model never gets a
    // null label.
    val defaultTag = translator.translate("sg.ui.member.default.name").orEmpty()
    val edit = translator.translate("sg.ui.member.edit").orEmpty()
    val add = translator.translate("sg.ui.action.add").orEmpty()
    val choice = translator.translate("sg.ui.member.choice").orEmpty()
    return MemberAdapterModel(
        members,
        selectedMemberId,
        defaultTag,
        maxMemberCount,
        edit,
        add,
        choice
    )
}

// Returns a copy with the selected member moved to the front, or this list if it is not present
fun List<Member>.moveSelectedFirst(selectedMemberId: String): List<Member> {
    // Only the first member with a matching id is moved, and the rest keep their order: for ids
    // [a, b, c] with "c" selected, the result is [c, a, b].
    return find { it.id == selectedMemberId }?.let { member ->
        ArrayList(this).apply { remove(member); add(0, member) }
    } ?: this
}
