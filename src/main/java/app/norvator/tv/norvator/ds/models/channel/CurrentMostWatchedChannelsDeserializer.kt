/*
 * Reads a most-watched channels payload: the top-level "expires" value goes to the result's
 * constructor, then each entry of "list" yields one Channel added in array order. Only the
 * channel's id and the entry's watcher count are set here.
 */
package app.norvator.tv.norvator.ds.models.channel

import app.norvator.tv.norvator.model.channel.Channel
import app.norvator.tv.norvator.model.channel.CurrentMostWatchedChannels
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class CurrentMostWatchedChannelsDeserializer : JsonDeserializer<CurrentMostWatchedChannels> {
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): CurrentMostWatchedChannels {
        val `object` = json.asJsonObject
        val channelsMostWatched = CurrentMostWatchedChannels(`object`.get("expires").asLong)
        val list = `object`.get("list").asJsonArray
        for (listJsonElement in list) {
            val listObject = listJsonElement.asJsonObject
            // The id comes from the nested "channel" object, while the watcher count sits beside
            // it in the list entry.
            val streamedEntityObject = listObject.get("channel").asJsonObject
            val channel = Channel()
            channel.id = streamedEntityObject.get("id").asString
            channel.watchers = listObject.get("watchers").asInt
            channelsMostWatched.channels.add(channel)
        }
        return channelsMostWatched
    }
}
