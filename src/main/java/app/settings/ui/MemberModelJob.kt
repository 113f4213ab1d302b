/*
 * Collects member models into the fragment until the flow completes or cancels.
 */
package app.settings.ui

import app.norvator.tv.norvator.model.members.MemberAdapterModel
import kotlinx.coroutines.flow.Flow

suspend fun MemberModelJob(
    member: Flow<MemberAdapterModel?>,
    fragment: TvApiSettingsFragment,
) = member.collect(MemberModelCollector(fragment))
