package app.norvator.tv.norvator.player.heartbeat

import app.norvator.tv.norvator.model.player.response.HeartbeatResponse
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import java.lang.reflect.Type

/**
 * Reads a heartbeat answer: the token for the next heartbeat and the seconds after which to send
 * it. A body without a token is a parse failure.
 */
class HeartbeatDeserializer : JsonDeserializer<HeartbeatResponse> {
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): HeartbeatResponse {
        val body = json.asJsonObject
        val token = body.get("heartbeatToken")?.takeUnless { it.isJsonNull }?.asString
            ?: throw JsonParseException("heartbeatToken missing")
        val nextAfter = body.get("nextAfter")?.takeUnless { it.isJsonNull }?.asInt ?: 0
        return HeartbeatResponse(token, nextAfter)
    }
}
