/*
 * Combines three preference flows into one flag. It is true only when both member settings are on
 * and the selected id is not "-1". Repeated equal values are not emitted.
 */
package app.member

import app.prefs2.UserPreferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged

class MemberAvailability(prefs: UserPreferences) {
    val areMembersEnabled: Flow<Boolean> = combine(
        prefs.subscribe { areMembersEnabled() },
        prefs.subscribe { isMembersChoiceEnabled() },
        prefs.subscribe { getSelectedMemberId() }
    ) { a, b, memberId -> a && b && memberId != "-1" }
        .distinctUntilChanged()
}
