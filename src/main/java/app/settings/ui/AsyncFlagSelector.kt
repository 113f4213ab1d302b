/*
 * Maps a UserPreferences object to the Boolean its isOptionAvailable call returns.
 */
package app.settings.ui

import app.prefs2.UserPreferences

class AsyncFlagSelector : (UserPreferences) -> Boolean {
    override fun invoke(getAsync: UserPreferences) = getAsync.isOptionAvailable()
}
