/*
 * Declares suspending calls to register a push token with a tag and to unregister push.
 */
package app.di3

interface PushRegistrar {
    suspend fun registerPushToken(token: String, tag: String)
    suspend fun unregisterPushToken()
}
