/*
 * Forwards each member model, including null, unchanged to the fragment's member-change handler.
 */
package app.settings.ui

import app.norvator.tv.norvator.model.members.MemberAdapterModel
import kotlinx.coroutines.flow.FlowCollector

class MemberModelCollector(
    private val fragment: TvApiSettingsFragment,
) : FlowCollector<MemberAdapterModel?> {
    override suspend fun emit(value: MemberAdapterModel?) {
        fragment.onMemberModelChanged(value)
    }
}
