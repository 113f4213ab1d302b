/*
 * Builds a client-key authorization header value from an HMAC-SHA256, keyed with the client
 * secret, over the URL, the unpadded Base64 body and the current time in seconds.
 */
package app.auth2

import app.norvator.tv.norvator.model.tvapi.getNowInTvApi
import okhttp3.Request
import okio.Buffer
import okio.ByteString.Companion.toByteString
import java.nio.charset.Charset
import java.util.concurrent.TimeUnit

class RequestSigner(
    private val clientSecret: ByteArray?,
    private val clientKey: String?,
    private val utf8: Charset,
) {

    /**
     * Reused first for the body bytes and then for the signed message, so it is cleared after each
     * stage. hmacSha256 does not consume the buffer, so without the second clear the next call
     * would also sign stale bytes.
     */
    private val buffer = Buffer()

    // Signs the url, the body and the current time with the client secret.
    fun sign(request: Request): String {
        synchronized(lock) {
            val urlLine = request.url.toString()
            val bodyBase64 = request.body?.let {
                it.writeTo(buffer)
                buffer.readByteString()
                    .toBase64Unpadded()
            }.orEmpty()
            buffer.clear()

            val tvapiTime = TimeUnit.MILLISECONDS.toSeconds(getNowInTvApi())
            val bufferedData = String.format("%s%s%s", urlLine, bodyBase64, tvapiTime.toString())
            buffer.writeString(bufferedData, utf8)

            val signature = clientSecret?.let {
                buffer.hmacSha256(it.toByteString())
                    .toBase64Unpadded()
            }.orEmpty()
            buffer.clear()

            return String.format("Client key=%s,time=%s,sig=%s", clientKey, tvapiTime, signature)
        }
    }

    fun hasCredentials(): Boolean {
        return clientSecret != null && !clientKey.isNullOrBlank()
    }

    companion object {
        /**
         * Held in the companion, so one lock serializes signing across all instances even though
         * each instance has its own buffer.
         */
        private val lock = Object()
    }
}
