/*
 * Rewrites the responses of requests whose URL path has a segment equal to "session": the
 * X-Environment header is stored in UserPreferences and the X-Expires-After header is added to the
 * JSON body as token_expiry.
 */
package http

import app.prefs2.UserPreferences
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.ResponseBody
import org.json.JSONObject

/**
 * Adds an expiration time into token response and stores the environment header.
 * It is only applied to session requests.
 */
class TokenExpiryInterceptor(private val sharedPrefs: UserPreferences) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        var response = chain.proceed(request)

        val isSession = response.request.url.pathSegments.any { it == "session" }

        if (isSession) {
            val tokenExpiry = response.header("X-Expires-After")
            val env = response.header("X-Environment")
            sharedPrefs.setEnvironment(env)

            val body = response.body
            // string() consumes the body, so every path below must rebuild the response from
            // stringBody.
            val stringBody = body?.string()
            val mediaType = body?.contentType()

            try {

                val jsonObject = JSONObject(requireNotNull(stringBody))
                jsonObject.accumulate("token_expiry", tokenExpiry?.toInt())
                response = response.newBuilder()
                    .body(ResponseBody.create(mediaType, jsonObject.toString()))
                    .build()
            } catch (e: Exception) {
                // A non-JSON body or a non-numeric expiry header lands here and keeps the original
                // text unchanged.
                response = response.newBuilder().body(ResponseBody.create(mediaType, stringBody ?: "")).build()
            }

        }

        return response
    }

}
