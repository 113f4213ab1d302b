/*
 * Sends push registration changes through the shared REST API, passing the FCM sender id on every
 * call. Each call runs inside NetworkResultMapper.safeApiCall, and its result is not returned, so
 * callers receive Unit whatever the outcome.
 */
package app.di3

import app.norvator.tv.norvator.model.registration.PushRegistrationBody
import app.base2.NetworkResultMapper
import app.di.prefs.RestApiFactory

class PushRegistrarImpl(
    private val webRequest: RestApiFactory,
    private val fcmSenderId: String
) : PushRegistrar{
    override suspend fun registerPushToken(token: String, tag: String) {
        NetworkResultMapper.safeApiCall {
            webRequest.tvApiRestApi.updatePushRegistration(
                fcmSenderId,
                PushRegistrationBody(
                    token,
                    1,
                ),
            )
        }
    }

    override suspend fun unregisterPushToken() {
        NetworkResultMapper.safeApiCall {
            webRequest.tvApiRestApi.unregisterPush(
                fcmSenderId
            )
        }
    }
}
