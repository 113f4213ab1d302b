/*
 * Maps a UserPreferences object to the Boolean its isMenuOptionShown call returns.
 */
package app.settings.ui

import app.prefs2.UserPreferences

class MenuOptionShownSelector : (UserPreferences) -> Boolean {
    override fun invoke(subscribe: UserPreferences) = subscribe.isMenuOptionShown()
}
