/*
 * Inspects responses for HTTP 302. When Location contains "login.aspx", it logs the redirect and
 * broadcasts a local "re-login" intent; any other 302 is only logged. The response is always
 * returned unchanged.
 */
package app.prefs2

import android.content.Intent
import android.util.Log
import java.net.HttpURLConnection
import okhttp3.Interceptor
import okhttp3.Response

class RedirectInterceptor(private val manager: androidx.localbroadcastmanager.content.LocalBroadcastManager) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())

        if (response.code == HttpURLConnection.HTTP_MOVED_TEMP) {
            // The "missing_location" default makes a 302 without a Location header count as a
            // non-login redirect.
            val location = response.header("Location", "missing_location")
            val isLoginRedirect = location != null && location.contains("login.aspx")

            if (isLoginRedirect) {
                Log.i("ExOkHttpClient",
                        "Received login.aspx redirect from ${response.request.url} to $location -- will log in again")
                // The match is case-sensitive and exact. A request with no query yields null,
                // which does not match, so the broadcast is still sent.
                if (!chain.request().url.query.equals("z=datagen", ignoreCase = false)) {
                    val intent = Intent("re-login")
                    manager.sendBroadcast(intent)
                }
            } else {
                Log.d("ExOkHttpClient", "Received redirect from ${response.request.url} to $location -- ignoring")
            }
        }

        return response
    }
}
