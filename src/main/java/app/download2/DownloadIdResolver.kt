/*
 * Builds user-scoped download IDs by appending the user's GUID, or the account ID when no GUID is
 * available.
 */
package app.download2

import app.norvator.tv.norvator.model.account.UserDataProvider

/**
 * Util for dealing with download IDs
 */

class DownloadIdResolver internal constructor(private val userDataProvider: UserDataProvider) {
    fun appendUserId(downloadID: String): String {
        return downloadID + resolveUserId()
    }

    fun resolveUserId(): String {
        return userDataProvider.userGUID ?: userDataProvider.userAccountId
    }
}
