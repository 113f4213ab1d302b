/*
 * Maps a UserPreferences object to the Boolean its isMenuOptionEnabled call returns.
 */
package app.settings.ui

import app.prefs2.UserPreferences

class MenuOptionEnabledSelector : (UserPreferences) -> Boolean {
    override fun invoke(subscribe: UserPreferences) = subscribe.isMenuOptionEnabled()
}
