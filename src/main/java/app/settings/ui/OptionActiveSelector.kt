/*
 * Maps a UserPreferences object to the Boolean its isOptionActive call returns.
 */
package app.settings.ui

import app.prefs2.UserPreferences

class OptionActiveSelector : (UserPreferences) -> Boolean {
    override fun invoke(subscribe: UserPreferences) = subscribe.isOptionActive()
}
