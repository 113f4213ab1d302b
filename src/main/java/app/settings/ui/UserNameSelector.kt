/*
 * Maps a UserPreferences object to the string its getUserName call returns.
 */
package app.settings.ui

import app.prefs2.UserPreferences

class UserNameSelector : (UserPreferences) -> String {
    override fun invoke(subscribe: UserPreferences) = subscribe.getUserName()
}
