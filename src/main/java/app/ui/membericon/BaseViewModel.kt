package app.ui.membericon

import androidx.lifecycle.ViewModel
import app.di3.PermissionChecker
import app.di3.TranslationService
import app.member.MemberSelector
import app.prefs2.UserPreferences

/**
 * Shared parent type; adds nothing beyond ViewModel itself.
 */
open class BaseViewModel : ViewModel() {

    constructor(
        removedMemberUseCase: MemberSelector,
        translator: TranslationService,
        permissionManager: PermissionChecker,
        sharedPrefs: UserPreferences
    ) : this()
}
