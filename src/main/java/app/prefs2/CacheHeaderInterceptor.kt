package app.prefs2

import app.ui.proceedWithRetry
import java.util.concurrent.TimeUnit
import okhttp3.CacheControl
import okhttp3.Interceptor
import okhttp3.Response

class CacheHeaderInterceptor(private val useCache: Boolean) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // addHeader appends rather than replaces, so a User-Agent already on the request stays
        // alongside this one.
        val requestBuilder = request.newBuilder()
                .addHeader("User-Agent", System.getProperty("http.agent") ?: "" )
                .method(request.method, request.body)

        if (useCache) {
            // HTTP 1.1 header
            requestBuilder.cacheControl(CacheControl.Builder().maxAge(10, TimeUnit.MINUTES).build())
                    // HTTP 1.0 header
                    .removeHeader("Pragma")
        }

        val proceed = requestBuilder.build().proceedWithRetry(chain)
        return proceed.newBuilder()
                .build()
    }
}
