package app.base2

import kotlinx.coroutines.flow.Flow

/** A presenter that asks its activity to let the user choose a member. */
interface MembersPresenter {
    fun memberSelectionRequests(): Flow<Unit>

    fun onMemberSelected(memberId: String)
}
