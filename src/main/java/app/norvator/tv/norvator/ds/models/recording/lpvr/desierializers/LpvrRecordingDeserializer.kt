/*
 * Builds an LpvrRecording from JSON with a plain Gson, then adds what the JSON does not supply in
 * full: the channel icon URL, made from the channel title, and an absolute thumbnail address.
 */
package app.norvator.tv.norvator.ds.models.recording.lpvr.desierializers

import app.norvator.tv.norvator.ds.models.channel.UChannel
import app.norvator.tv.norvator.ds.providers.DataProvider
import app.norvator.tv.norvator.model.recording.lpvr.LpvrRecording

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement

import java.lang.reflect.Type

class LpvrRecordingDeserializer(val dp: DataProvider) : JsonDeserializer<LpvrRecording> {

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): LpvrRecording {
        // A new Gson without this adapter registered parses the object, so this deserializer does
        // not call itself again.
        val lpvrRecording = Gson().fromJson<LpvrRecording>(json, typeOfT)
        lpvrRecording.channelIconUrl = UChannel.buildChannelIconUrl(dp, lpvrRecording.channelTitle)
        // thumb comes relative, prefix it with the base address
        lpvrRecording.thumb = dp.configuration().thumbBaseUrl() + lpvrRecording.thumb
        return lpvrRecording
    }

}
