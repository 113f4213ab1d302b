/*
 * Contract for choosing a member and for a stream of Unit events asking for a selection.
 */
package app.member

import kotlinx.coroutines.flow.Flow

interface MemberSelector {
    suspend fun selectMember(memberId: String)
    val selectMemberEvent: Flow<Unit>
}
