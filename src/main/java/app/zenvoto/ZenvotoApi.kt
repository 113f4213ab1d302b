/*
 * Declares the operations of a messaging client. These cover setup with optional credentials and a
 * Firebase switch, registration and logout, user, contact and custom fields, and the push token.
 * They also cover event, page and asset-view tracking. Suspend calls fetch inbox messages, a
 * single message or null, and the badge count, and they add or remove a MessageTag, reporting
 * success as a Boolean.
 */
package app.zenvoto

import app.actions.AnalyticsTracker
import app.inbox.InboxMessage
import app.norvator.tv.norvator.model.login.ZenvotoCredentials

interface ZenvotoApi {

    fun initialise(zenvotoCredentials: ZenvotoCredentials? = null, isFirebaseEnabled: Boolean? = null): Boolean

    fun unregister()

    fun logout()

    fun setUserType(userType: String?, userState: String?)

    fun register()

    fun setEnabled(enabled: Boolean)

    fun trackPage(type: AnalyticsTracker.WebPageType, pageId: String?)

    fun clearSession()

    fun trackAssetView(assetTitle: String, owner: String?, serieTitle: String?)

    fun setContactFields(map: Map<String, String>)

    fun setCustomFields(map:  Map<String, String>)

    fun setPushToken(token: String)

    fun refreshToken()

    suspend fun getMessages(): List<InboxMessage>

    fun setupContact(userId:String, forceSetup: Boolean = false)

    fun sendEvent(eventName: String, eventAttributes: Map<String, String>? = null)

    suspend fun getMessage(messageId: String): InboxMessage?

    suspend fun getBadgeCount(): Int

    suspend fun tagMessage(messageId: String, tag: MessageTag): Boolean

    suspend fun untagMessage(messageId: String, tag: MessageTag): Boolean

}
