/*
 * Builds each websocket handshake request from the last URL given to setUrl and a fixed User-Agent
 * header.
 */
package app.messagequeue

import okhttp3.Request

class UrlRequestFactory(private val userAgent: String) : com.tinder.scarlet.websocket.okhttp.request.RequestFactory {
    /**
     * Read anew by every createRequest call, so setUrl affects the next connection attempt.
     */
    private var url: String = ""

    override fun createRequest(): Request = Request.Builder()
            .url(url)
            .header("User-Agent", userAgent)
            .build()

    fun setUrl(url: String) {
        this.url = url
    }
}
