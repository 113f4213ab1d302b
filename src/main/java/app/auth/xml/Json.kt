package app.auth.xml

import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import org.json.JSONObject

/** Parses this JSON text into a JSONObject. */
fun String.toJsonObjectFromString(): JSONObject = JSONObject(this)

/** Media type of the JSON bodies sent to the TV API and the authentication functions. */
fun getDefContentType(): MediaType = "application/json; charset=utf-8".toMediaType()
