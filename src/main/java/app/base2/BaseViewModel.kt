package app.base2

import androidx.lifecycle.viewModelScope
import app.di3.TranslationService
import app.member.MemberSelector
import app.prefs2.UserPreferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import permission.PermissionChecker

/**
 * Presenter of a screen hosted by BaseCastActivity: it holds the translations and preferences its
 * screens read, and asks the activity to let the user choose a member when one must be picked.
 */
open class BaseViewModel(
    private val removedMemberUseCase: MemberSelector,
    val translationService: TranslationService,
    val permissionManager: PermissionChecker,
    val preferences: UserPreferences
) : app.ui.membericon.BaseViewModel(), MembersPresenter {

    override fun memberSelectionRequests(): Flow<Unit> = removedMemberUseCase.selectMemberEvent

    override fun onMemberSelected(memberId: String) {
        viewModelScope.launch { removedMemberUseCase.selectMember(memberId) }
    }

    /** Rebuilds the navigation bar from the latest state; screens without one do nothing. */
    open fun refreshNavBar() = Unit
}
