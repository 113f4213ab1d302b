package http

import app.auth.xml.getDefContentType
import java.net.HttpURLConnection
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.ResponseBody

/**
 * Always returns 200, with a body of `true` when the response code was 200 and `false` otherwise.
 */
class SuccessHeaderInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        // Only exactly 200 counts. Codes such as 201 or 204 become false.
        val success = response.code == HttpURLConnection.HTTP_OK
        response.body?.close()
        val body = ResponseBody.create(getDefContentType(), success.toString())
        return response.newBuilder().body(body).code(HttpURLConnection.HTTP_OK).build()
    }
}
