package app.csat

import com.google.gson.JsonParser
import org.json.JSONObject

/**
 * Helpers for reading deep link URLs from push payloads
 */

/**
 * Gets default action URL from EMS data
 */
fun getDefaultActionUrl(json: JSONObject?): String? {
    return parseDefaultActionUrl(json)
}

/**
 * Gets first action URL from EMS data
 */
fun getFirstActionUrl(json: JSONObject): String? {
    return parseFirstActionUrl(json)
}

/**
 * Gets optional string value from JSON object
 */
fun getOptionalString(json: JSONObject, name: String): String? {
    return getStringOrNull(json, name)
}

private fun parseDefaultActionUrl(json: JSONObject?): String? {
    return try {
        // A null json, a missing key or a wrong type anywhere on this path throws. The exception
        // is caught below, so the caller gets null instead of an error.
        JsonParser.parseString(json?.get("ems").toString()).asJsonObject
            .getAsJsonObject("default_action")
            .getAsJsonObject("payload")["url"].asString
    } catch (ex: Exception) {
        ex.printStackTrace()
        null
    }
}

private fun parseFirstActionUrl(json: JSONObject): String? {
    return try {
        JsonParser.parseString(json.get("ems").toString()).asJsonObject
            .getAsJsonArray("actions")
            .firstNotNullOf {
                it.asJsonObject.getAsJsonObject("payload")["url"].asString
            }
    } catch (ex: Exception) {
        ex.printStackTrace()
        null
    }
}

/**
 * Only an absent key gives null. A present key is always read through getString.
 */
private fun getStringOrNull(json: JSONObject, name: String) =
    if (json.has(name)) json.getString(name) else null
