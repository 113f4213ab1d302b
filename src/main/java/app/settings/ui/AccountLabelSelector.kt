/*
 * Maps a UserPreferences object to the string its getAccountLabel call returns.
 */
package app.settings.ui

import app.prefs2.UserPreferences

class AccountLabelSelector : (UserPreferences) -> String {
    override fun invoke(subscribe: UserPreferences) = subscribe.getAccountLabel()
}
