package http

import okhttp3.Response

/**
 * Converts [Response] to a human readable message which can be used in exceptions.
 */
internal fun exceptionMessage(response: Response): String = buildExceptionMessage(response)

private fun buildExceptionMessage(response: Response): String {
    val request = response.request

    return StringBuilder().apply {
        append("A ").append(request.method).append(" ")
        append("returned ").append(response.code).append(" ")
        append("for call to ").append(request.url).append(" ")
        // string() reads the body to the end, so it cannot be read again. A missing body appends
        // "null".
        append("with body=").append(response.body?.string())
    }.toString()
}
