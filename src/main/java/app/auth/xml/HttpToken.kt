/*
 * OkHttp helpers that hold shared media types, detect token-related server rejections and read the
 * bearer token from a request.
 */
package app.auth.xml

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.Response

val DEF_CONTENT_TYPE = "application/json; charset=UTF-8".toMediaType()
val XML_CONTENT_TYPE = "text/xml".toMediaType()

fun Response.hasInvalidTokenResponse() = header("Www-Authenticate")?.contains("Bearer error=\"invalid_token\"") == true
fun Response.hasRemovedDeviceTokenResponse() = try {
    // Consumes the response body, so it cannot be read again; a failed read counts as not removed.
    body?.string() == "{\"Message\":\"Box removed from user\"}"
} catch (e: Exception) {
    false
}

fun Request.requestToken() = header("Authorization")?.replace("Bearer", "")
