/*
 * Appends a space and the configured text to an existing User-Agent header, so "agent" with
 * "extra" becomes "agent extra"; a request without that header is sent with its headers unchanged.
 */
package http

import okhttp3.Interceptor
import okhttp3.Response

class UserAgentInterceptor(private val userAgentAppend: String) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val headersBuilder = chain
            .request()
            .headers
            .newBuilder()

        val oldAgent = headersBuilder["User-Agent"]

        if (oldAgent != null) {
            val newAgent = StringBuilder(oldAgent).append(String.format(" %s", userAgentAppend)).toString()
            headersBuilder["User-Agent"] = newAgent
        }

        val newHeaders = headersBuilder.build()
        return chain.proceed(
            chain.request()
                .newBuilder()
                .headers(newHeaders)
                .build()
        )
    }
}
