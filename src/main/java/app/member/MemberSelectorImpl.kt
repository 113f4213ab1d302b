/*
 * Emits a shared event when a reload or an availability change finds members enabled but the
 * stored selected id missing from the fetched member list. Choosing a member stores the id and
 * then reloads session data.
 */
package app.member

import app.auth.SsoLoginController
import app.di3.MembersApi
import app.prefs2.UserPreferences
import app.norvator.tv.norvator.model.tvapi.data
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.shareIn

class MemberSelectorImpl(
    scope: CoroutineScope,
    areMembersEnabled: MemberAvailability,
    private val memberDataAccess: MembersApi,
    private val sharedPrefs: UserPreferences,
    private val sessionInvalidator: SsoLoginController,
    private val reloadEvent: Flow<Unit>,
) : MemberSelector {

    /**
     * Combine emits nothing until reloadEvent has emitted once. With eager sharing and no replay,
     * events emitted before anyone collects are lost.
     */
    override val selectMemberEvent: Flow<Unit> = combine(
        reloadEvent,
        areMembersEnabled.areMembersEnabled
    ) { _, b ->
        b && memberDataAccess.getMembers().data?.none { it.id == sharedPrefs.getSelectedMemberId() } ?: false
    }.filter { it }.map { Unit }.shareIn(
        scope,
        SharingStarted.Eagerly,
    )

    override suspend fun selectMember(memberId: String) {
        // The id is stored before the session reload starts.
        sharedPrefs.setSelectedMemberId(memberId)
        sessionInvalidator.reloadSessionData()
    }
}
