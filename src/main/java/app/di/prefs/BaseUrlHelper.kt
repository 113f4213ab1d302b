/*
 * Keeps the base URL in a companion field shared by all instances, loading it from preferences on
 * first read and writing through to preferences on set.
 */
package app.di.prefs

import app.prefs2.UserPreferences

public class BaseUrlHelper(private val sharedPrefs: UserPreferences) {
    public var baseUrl: String
        get() {
            if (BASE_URL == null) {
                BASE_URL = sharedPrefs.getBaseUrl()
            }
            // The cache stays null when preferences hold nothing, so each later read checks
            // preferences again.
            return BASE_URL ?: ""
        }
        set(baseUrl) {
            BASE_URL = baseUrl
            sharedPrefs.setBaseUrl(baseUrl)
        }

    companion object {
        // Cached base URL, shared across instances
        private var BASE_URL: String? = null
    }
}
