/*
 * Maps a UserPreferences object to the string its getAccountDetail call returns.
 */
package app.settings.ui

import app.prefs2.UserPreferences

class AccountDetailSelector : (UserPreferences) -> String {
    override fun invoke(subscribe: UserPreferences) = subscribe.getAccountDetail()
}
