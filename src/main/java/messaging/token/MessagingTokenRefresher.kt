package messaging.token

import android.util.Log
import com.google.firebase.installations.FirebaseInstallations
import com.google.firebase.messaging.FirebaseMessaging
import app.di3.PushRegistrar
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import app.prefs2.UserPreferences

class MessagingTokenRefresher(
    private val coroutineScope: CoroutineScope,
    private val sharedPreferenceHelper: UserPreferences,
    private val utilitiesDataAccess: PushRegistrar,
    private val dispatcher: CoroutineDispatcher
) {

    /**
     * Fetches the installation ID and the push token if that has not been started yet, then
     * registers the stored push token and subscribes to the topics.
     */
    fun refreshToken() {
        // The lock covers only the launch call; the coroutine body runs after it is released.
        synchronized("MyFirebaseMessaging") {
            coroutineScope.launch(dispatcher) {
                try {
                    if (!sharedPreferenceHelper.isPushTokenRequested()) {
                        sharedPreferenceHelper.setPushTokenRequested(true)
                        // Clearing the old token makes a refresh running before the fetch finishes
                        // stop at the null check below, not register a stale token.
                        sharedPreferenceHelper.setPushToken(null)

                        // Both lookups run concurrently; if either fails, neither value is stored
                        // and the catch resets the flag. Their own scope hands a failure to the
                        // catch instead of failing the launched coroutine.
                        coroutineScope {
                            val installationId = async { fetchInstallationId() }
                            val pushToken = async { fetchFcmToken() }
                            val fetchedInstallationId = installationId.await()
                            val fetchedPushToken = pushToken.await()
                            sharedPreferenceHelper.setInstallationId(fetchedInstallationId)
                            sharedPreferenceHelper.setPushToken(fetchedPushToken)
                        }

                    }
                    // Null when no fetch has completed, so nothing is registered or subscribed.
                    val pushToken = sharedPreferenceHelper.getPushToken() ?: return@launch
                    utilitiesDataAccess.registerPushToken(pushToken, "MyFirebaseMessaging")

                    // Subscribe to topics
                    subscribeToTopics()


                } catch (throwable: Exception) {

                    // Registration and subscription failures also reset the flag, so the next
                    // refresh fetches both values again.
                    Log.e("MyFirebaseMessaging", "Failed to complete token refresh", throwable)
                    // Allow the tokens to be fetched again on the next refresh.
                    sharedPreferenceHelper.setPushTokenRequested(false)
                }
            }
        }
    }

    /**
     * Resumed once, by whichever listener the task calls.
     */
    private suspend fun fetchInstallationId(): String = suspendCoroutine { continuation ->
        FirebaseInstallations.getInstance().id.addOnSuccessListener {
            continuation.resume(it)
        }.addOnFailureListener {
            continuation.resumeWithException(it)
        }
    }

    private suspend fun fetchFcmToken(): String = suspendCoroutine { continuation ->
        FirebaseMessaging.getInstance().token.addOnSuccessListener {
            continuation.resume(it)
        }.addOnFailureListener {
            continuation.resumeWithException(it)
        }
    }

    private fun subscribeToTopics() {
        TOPICS.forEach { topic ->
            FirebaseMessaging.getInstance().subscribeToTopic(topic)
        }
    }

    companion object {
        private val TOPICS = arrayOf("global")
    }
}
