/*
 * Carries whether a member selection succeeded and the selected member, which can be null.
 */
package app.member.ui

class MemberSelection(private val isSuccess: Boolean, val selectedMember: String?)
