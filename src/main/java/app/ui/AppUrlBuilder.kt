/*
 * Builds an app URL by adding device, version and account details as query parameters to a given
 * base URL, using the values UserDataProvider returns at call time.
 */
package app.ui

import android.net.Uri
import app.norvator.tv.norvator.model.account.UserDataProvider
import app.prefs2.UserPreferences

class AppUrlBuilder(private val sharedPrefs: UserPreferences, private val userDataProvider: UserDataProvider) {

    /**
     * Uri.Builder keeps any query already in the base URL and appends these parameters after it,
     * encoding each value.
     */
    fun buildAppUrl(baseUrl: String): Uri {

        return Uri.parse(baseUrl)
            .buildUpon()
            .appendQueryParameter(OS_PARAM, userDataProvider.OSVersion)
            .appendQueryParameter(APP_PARAM, userDataProvider.applicationVersion)
            .appendQueryParameter(CUSTOMER_ID_PARAM, userDataProvider.userAccountId)
            .appendQueryParameter(DEVICE_PARAM, userDataProvider.deviceModel)
            .appendQueryParameter(INST_PARAM, "")
            .build()
    }

    companion object {
        private const val OS_PARAM = "OS"
        private const val APP_PARAM = "app"
        private const val CUSTOMER_ID_PARAM = "customerID"
        private const val DEVICE_PARAM = "device"
        private const val INST_PARAM = "inst"
    }
}
