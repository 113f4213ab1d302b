/*
 * OkHttp interceptor that turns a 302 response with a Location header into a 200 response whose
 * body is the Location text, so callers get the redirect target as the body.
 */
package app.di.notification

import android.net.Uri
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import java.net.HttpURLConnection

class RedirectInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val response = chain.proceed(request)
        if (response.code == HttpURLConnection.HTTP_MOVED_TEMP) {
            val url = response.header("Location")
            if (url != null) {
                try {
                    val uri = Uri.parse(url)
                    // The original body is closed before the rebuilt response replaces it, and the
                    // new body has no media type.
                    response.close()
                    return response
                            .newBuilder()
                            .code(HttpURLConnection.HTTP_OK)
                            .body(uri.toString().toResponseBody(null))
                            .build()
                } catch (e: Exception) {
                    // Any exception is only logged, and the response is returned as is.
                    e.printStackTrace()
                }
            }
        }

        return response
    }
}
