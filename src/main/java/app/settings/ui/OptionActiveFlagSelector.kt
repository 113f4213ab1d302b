/*
 * Maps UserPreferences to isOptionActive, the same result OptionActiveSelector gives.
 */
package app.settings.ui

import app.prefs2.UserPreferences

class OptionActiveFlagSelector : (UserPreferences) -> Boolean {
    override fun invoke(subscribe: UserPreferences) = subscribe.isOptionActive()
}
