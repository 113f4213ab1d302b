/*
 * Unchecked exception for unauthenticated responses, with its message given directly or built from
 * an OkHttp Response by exceptionMessage.
 */
package app.norvator.tv.norvator.ds.network.interceptor

import http.exceptionMessage
import okhttp3.Response

class UnauthenticatedResponseException : RuntimeException {
    constructor(message: String) : super(message)
    constructor(response: Response) : this(
        exceptionMessage(response)
    )
}
