/*
 * Decides from stored user preferences whether to log in automatically: credentials must be
 * stored, auto-login allowed, and the last profile id "-1" or SSO enabled.
 */
package app.auth

import app.prefs2.UserPreferences

class LoginPrefsChecker(
    private val isTablet: Boolean,
    private val sharedPrefs: UserPreferences,
) {

    companion object
    fun shouldAutoLogin(): Boolean {
        val autoLoginAllowed = sharedPrefs.hasStoredCredentials() &&
                (sharedPrefs.getLastProfileId() == "-1" || sharedPrefs.isSsoEnabled()) &&
                sharedPrefs.isAutoLoginAllowed()

        return autoLoginAllowed
    }
}
