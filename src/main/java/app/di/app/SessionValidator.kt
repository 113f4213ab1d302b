/*
 * Checks a bearer token by sending a GET to the "session" path under the tvapi base URL and
 * reading the response body as a boolean; a blank token, any body other than "true" (case ignored)
 * and any exception all yield false.
 */
package app.di.app

import app.ui.addBearerAuth
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.HttpUrl.Companion.toHttpUrl

class SessionValidator(
    private val okHttpClient: OkHttpClient,
    tvapiBaseUrl: String
) {
    private val url = tvapiBaseUrl.toHttpUrl().newBuilder()
        .addPathSegment("session").build()

    fun isTokenValid(token:String?):Boolean{
        if(token.isNullOrBlank()) return false
        val request = Request.Builder().url(url).get().addBearerAuth(token).build()
        return try {
            okHttpClient.newCall(request).execute().body?.string().toBoolean()
        }catch (e:Exception){
            e.printStackTrace()
            false
        }
    }
}
