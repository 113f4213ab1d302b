/*
 * Bridges the app to an inbox and push messaging service whose setup depends on stored credentials
 * and a Firebase switch. The init block collects both preferences and re-runs initialise on every
 * change, and initSdk sets isInitialized, which nearly every public method checks before doing
 * anything. Inbox messages are cached in an Expirable whose lifetime comes from preferences. The
 * unread badge counts messages without the opened tag and is emitted to badgeEvent whenever
 * messages are fetched. Incoming service events are parsed into deep-link actions and published on
 * zenvotoEventFlow.
 */
package app.zenvoto

import android.annotation.SuppressLint
import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationManagerCompat
import analytics.adjustEventName
import nl.wellaria.vlaanderen.BuildConfig
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.common.Expirable
import app.norvator.tv.norvator.model.common.expireIn
import app.norvator.tv.norvator.model.consumable.Consumable
import app.norvator.tv.norvator.model.consumable.asConsumable
import app.norvator.tv.norvator.model.login.ZenvotoCredentials
import app.norvator.tv.norvator.model.login.isEmpty
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.RemoteMessage
import app.csat.DeepLinkAction2
import app.csat.DeepLinkParser
import app.ui.hasOpenedTag
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import org.json.JSONObject
import app.actions.AnalyticsTracker.WebPageType
import app.prefs2.UserPreferences
import v6.c_2
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * The lint suppression covers the missing token-refresh override; tokens are pushed instead
 * through registerFirebaseToken, which initSdk calls.
 */
@SuppressLint("MissingFirebaseInstanceTokenRefresh")
class ZenvotoManager(
    private val application: ExApplication,
    private val zenvotoEventFlow: MutableStateFlow<Consumable<DeepLinkAction2>>,
    private val zenvotoEventBuilder: DeepLinkParser,
    private val sharedPref: UserPreferences,
    private val badgeEvent: MutableStateFlow<Int>,
    private val scope: CoroutineScope,
    private val zenvotoCredentialsProvider: CredentialsProvider,
    private val loginEvent: MutableStateFlow<String>,
) : ZenvotoHelper {

    /**
     * Read by setupContact; when it is null, setupContact calls register() instead of linking a
     * contact.
     */
    private var fieldId: Int? = null
    private var isInitialized: Boolean = false
    /**
     * Starts empty, so the first inbox read always fetches; only a successful fetch fills it.
     */
    private var inboxMessages: Expirable<List<h9.b_2>> = Expirable()

    /**
     * Shared callback for the event and contact calls; it only prints a non-null error, so
     * failures never reach callers.
     */
    private val completionListener: f7.a_2 = f7.a_2 { error ->
        error?.printStackTrace()
    }

    private val eventHandler: f9.a_2 = object : f9.a_2 {
        override fun a(context: Context, eventName: String, payload: JSONObject?) {
            if (payload == null) return
            // Events with no payload, or that parseDeepLink turns into null, are dropped.
            val event = zenvotoEventBuilder.parseDeepLink(eventName, payload) ?: return
            // Comparing with the value inside the current Consumable keeps an identical action
            // from being emitted twice in a row.
            if (zenvotoEventFlow.value.value != event) {
                zenvotoEventFlow.value = event.asConsumable
            }
        }
    }

    init {
        ExApplication.appComponent().inject(this)
        // Re-initialise whenever the stored credentials key or the Firebase switch changes
        scope.launch {
            combine(
                sharedPref.subscribe { zenvotoCredentialsKey() },
                sharedPref.subscribe { isFirebaseEnabled() }
            ) { key, enabled -> Pair(key, enabled) }
                .collect {
                    // fieldId is stored before initialise runs, because initSdk may call
                    // setupContact, which reads it.
                    val credentials = zenvotoCredentialsProvider.getCredentials(it.first)
                    fieldId = credentials.fieldId
                    initialise(credentials, it.second)
                }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private fun createNotificationChannels(application: Application) {
        val compat = NotificationManagerCompat.from(application)
        // Channel ids "1" (low importance) and "2" (high importance) are fixed; creating a channel
        // that already exists is harmless, so repeat initialisation is fine.
        val lowPriorityChannel = NotificationChannel("1", "low", NotificationManager.IMPORTANCE_LOW)
        val highPriorityChannel =
            NotificationChannel("2", "high", NotificationManager.IMPORTANCE_HIGH)
        compat.createNotificationChannel(lowPriorityChannel)
        compat.createNotificationChannel(highPriorityChannel)
    }

    private suspend fun fetchInboxMessages(): List<h9.b_2> {
        if (!isInitialized) return emptyList()
        return suspendCoroutine { continuation ->
            c_2.f().c { result ->
                result.b()?.let {
                    // The cache keeps the fetched list for the expiry read from preferences; the
                    // continuation then resumes with that same list.
                    inboxMessages = it.a().expireIn(sharedPref.getInboxExpiration())
                    continuation.resume(it.a())
                }
                // On the error branch the caller gets an empty list and the cache is left
                // unchanged.
                result.a()?.let {
                    continuation.resume(emptyList())
                }
            }
        }
    }

    private fun filterVisible(list: List<h9.b_2>): List<h9.b_2> {
        if (!isInitialized) return emptyList()
        // Messages carrying the opened tag are treated as seen and excluded from the badge count.
        return list.filter { message -> !message.hasOpenedTag() }
    }

    suspend fun loadInboxMessages(): List<h9.b_2> {
        if (!isInitialized) return emptyList()
        // Uses the cached list while it is still valid; otherwise getMessages fetches a new one
        // and also updates the badge.
        return inboxMessages.value ?: getMessages()
    }

    fun registerFirebaseToken() {
        FirebaseMessaging.getInstance().token.addOnSuccessListener(::setPushToken)
    }

    private fun initSdk(applicationId: String): Boolean {
        return try {
            val builder = y6.i_2.a_2()
                .a(application)
                .b(applicationId)
            // The extra builder step runs for every build type except release.
            if (BuildConfig.BUILD_TYPE != "release") {
                builder.e()
            }
            c_2.m(builder.c())
            c_2.e().a(eventHandler)
            c_2.g().a(eventHandler)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                createNotificationChannels(application)
            }
            (sharedPref.getUserId() ?: sharedPref.getUserName())?.let { setupContact(it, true) }
            registerFirebaseToken()
            // This must be set before refreshToken, which returns early while the flag is false.
            isInitialized = true
            refreshToken()
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    override fun register() {
        if (!isInitialized) return
        c_2.d()
    }

    override fun unregister() {
        if (!isInitialized) return
        c_2.p("logout", null, completionListener)
    }

    override fun logout() {
        if (!isInitialized) return
        c_2.g().c()
    }

    override fun trackPage(type: WebPageType, pageId: String?) {
        if (!isInitialized) return
        // Example: a type whose typeName is "news" with pageId "7" sends "access_news" with
        // {"page_id": "7"}; a null pageId sends no attributes.
        sendEvent("access_${type.typeName}", pageId?.let { mapOf("page_id" to it) })
    }

    override fun clearSession() {
        if (!isInitialized) return
        c_2.p("play_duration_30", null, completionListener)
    }

    override fun refreshToken() {
        if (!isInitialized) return
        setEnabled(true)
        // The resume step runs whenever the service is initialised; the "app_ready" event is sent
        // only while the Firebase switch is on.
        if (sharedPref.isFirebaseEnabled()) {
            c_2.p("app_ready", null, completionListener)
        }
    }

    override suspend fun getBadgeCount(): Int {
        if (!isInitialized) return 0
        // Same cache-or-fetch rule as loadInboxMessages; a fetch also emits the new count to
        // badgeEvent.
        val list = inboxMessages.value ?: getMessages()
        return filterVisible(list).size
    }

    override fun setEnabled(enabled: Boolean) {
        if (!isInitialized) return
        if (enabled) c_2.e().resume() else c_2.e().pause()
    }

    override suspend fun tagMessage(messageId: String, tag: MessageTag): Boolean {
        if (!isInitialized) return false
        return suspendCoroutine { continuation ->
            c_2.f().a(tag.tag, messageId) {
                it?.printStackTrace()
                // Resumes with true only when the callback gets no error.
                continuation.resume(it == null)
            }
        }
    }

    override suspend fun getMessage(messageId: String): h9.b_2? {
        if (!isInitialized) return null
        // Looks only through the cached or newly fetched inbox and returns null if no message
        // matches the id.
        return loadInboxMessages().find { it.c() ==  messageId}
    }

    override fun setUserType(userType: String?, userStatus: String?) {
        if (!isInitialized) return
        // Each non-null argument is sent as its own event, so passing both sends two events.
        userType?.let { c_2.p("user_type", mapOf("user_type" to it), completionListener) }
        userStatus?.let { c_2.p("user_status", mapOf("user_status" to it), completionListener) }
    }

    override fun setContactFields(map: Map<String, String>) {
        if (!isInitialized) return
        c_2.p("app_message", map, completionListener)
    }

    override fun setCustomFields(map: Map<String, String>) {
        if (!isInitialized) return
        c_2.p("logged_in", map, completionListener)
    }

    override fun sendEvent(eventName: String, eventAttributes: Map<String, String>?) {
        if (!isInitialized) return
        // The name goes through adjustEventName before it is sent.
        c_2.p(eventName.adjustEventName(), eventAttributes, completionListener)
    }

    override fun setupContact(userId: String, forceSetup: Boolean) {
        // forceSetup lets initSdk link the contact before the initialised flag is set.
        if (!isInitialized && !forceSetup) return
        val fieldId = fieldId ?: return register()
        if (!sharedPref.isLoggedIn()) return register()
        // Runs only when a fieldId is known and the user is logged in.
        c_2.l(fieldId, userId, completionListener)
    }

    override suspend fun untagMessage(messageId: String, tag: MessageTag): Boolean {
        if (!isInitialized) return false
        return suspendCoroutine { continuation ->
            c_2.f().b(tag.tag, messageId) {
                it?.printStackTrace()
                continuation.resume(it == null)
            }
        }
    }

    override fun setPushToken(token: String) {
        if (!isInitialized) return
        c_2.g().b(token, completionListener)
    }

    override fun trackAssetView(assetTitle: String, owner: String?, serieTitle: String?) {
        if (!isInitialized) return
        // Example: trackAssetView("Film", null, "Show") sends {"asset_title": "Film",
        // "series_title": "Show"}; a null owner or series title leaves that key out.
        c_2.p("play", hashMapOf("asset_title" to assetTitle).apply {
            owner?.let { put("owner_name", it) }
            serieTitle?.let { put("series_title", it) }
        }, completionListener)
    }

    /**
     * A null argument falls back to the stored preference. Empty credentials or a disabled switch
     * produce false; an instance that is already initialised returns true without setting up
     * again, so a changed key does not reconfigure it.
     */
    override fun initialise(
        zenvotoCredentials: ZenvotoCredentials?,
        isFirebaseEnabled: Boolean?
    ): Boolean =
        Pair(
            zenvotoCredentials ?: zenvotoCredentialsProvider.getCredentials(sharedPref.zenvotoCredentialsKey()),
            isFirebaseEnabled ?: sharedPref.isFirebaseEnabled()
        )
            .let { (credentials, isEnabled) ->
                if (credentials.isEmpty() || !isEnabled) {
                    logout()
                    register()
                    false
                } else {
                    if (isInitialized) {
                        return@let true
                    }
                    // Assumes non-empty credentials carry an applicationId; a null value throws
                    // here.
                    val packageId = credentials.applicationId!!
                    initSdk(packageId)
                }
            }.also {
                // Whatever result is returned is also stored, so a failed or disabled setup turns
                // every guarded method into a no-op.
                isInitialized = it
            }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // Each incoming message first tries initialise with the stored preferences, so a push can
        // arrive before the preference collector has run.
        if (!initialise()) return
        ya.b_2.b(application, remoteMessage)
    }

    override suspend fun getMessages(): List<h9.b_2> {
        if (!isInitialized) return emptyList()
        return fetchInboxMessages().also { list ->
            val unseenMessagesCount = filterVisible(list).size
            // The emitted count comes from the same opened-tag filter as getBadgeCount, so both
            // report the same number for the same list.
            badgeEvent.emit(unseenMessagesCount)
        }
    }

    companion object
}
