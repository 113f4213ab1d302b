/*
 * Builds a recurring recording from JSON with a plain Gson, then sets its channel icon URL from
 * the channel title through the data provider.
 */
package app.norvator.tv.norvator.ds.models.recording.lpvr.desierializers

import app.norvator.tv.norvator.ds.models.channel.UChannel
import app.norvator.tv.norvator.ds.models.recording.lpvr.LpvrRecurringRecording
import app.norvator.tv.norvator.ds.providers.DataProvider

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement

import java.lang.reflect.Type

class LpvrRecurringRecordingDeserializer(val dp: DataProvider) : JsonDeserializer<LpvrRecurringRecording> {

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): LpvrRecurringRecording {
        // A plain Gson is used so this adapter is not reached again for the same type.
        val lpvrRecording = Gson().fromJson<LpvrRecurringRecording>(json, typeOfT)
        // Overwrites any icon value parsed from the JSON.
        lpvrRecording.channelIconUrl = UChannel.buildChannelIconUrl(dp, lpvrRecording.channelTitle)
        return lpvrRecording
    }

}
