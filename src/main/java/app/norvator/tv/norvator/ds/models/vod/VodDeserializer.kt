/*
 * Builds a Vod from JSON with a fresh Gson, then fills in derived fields. It processes deals
 * through the DataProvider, reads subtitles from the raw "subs" element and builds a channel icon
 * URL when a channel name is present. It then sets the trailer flag, translates countries and
 * picks a type from the owner list and pricing. Any exception along the way makes deserialize
 * return an empty Vod instead.
 */
package app.norvator.tv.norvator.ds.models.vod

import app.norvator.tv.norvator.ds.models.channel.UChannel
import app.norvator.tv.norvator.ds.models.owner.OwnerUtils
import app.norvator.tv.norvator.ds.providers.DataProvider
import app.norvator.tv.norvator.model.owner.Owner
import app.norvator.tv.norvator.model.owner.OwnerType
import app.norvator.tv.norvator.model.vod.Vod
import app.norvator.tv.norvator.model.vod.VodType

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement

import java.lang.reflect.Type

import org.json.JSONArray
import org.json.JSONException

class VodDeserializer(val dp: DataProvider, val owners: List<Owner>) : JsonDeserializer<Vod> {

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): Vod {
        return try {
            val vod = Gson().fromJson(json, Vod::class.java)
            UVod.processDeals(vod, dp)

            if (json.asJsonObject.has("subs")) {
                // The "subs" element is written back to JSON text, then parsed into a string array
                // by fromJSONArrayToString.
                vod.subtitles = fromJSONArrayToString(json.asJsonObject["subs"].toString())
            }
            if (vod.channelName.isNotEmpty()) {
                vod.channelIconUrl = UChannel.buildChannelIconUrl(dp, vod.channelName)
            }
            // The bit with value 4 in flags sets hasTrailerUrl. For example, flags 5 (binary 101)
            // gives true, and flags 3 gives false.
            vod.hasTrailerUrl = vod.flags and 4 != 0
            UVod.translateCountries(vod)
            checkType(vod)
            vod
        } catch (th: Exception) {
            Vod()
        }
    }

    /**
     * The first matching branch wins, so a CATCHUP owner overrides pricing. With offers 2 and
     * price 0 the type is SVod, and any positive price with zero or more offers is TVod. With
     * price 0, offers 0 and duration 0 the type is Series.
     */
    private fun checkType(vod: Vod) {
        val owner = owners.find { it.id == vod.ownerId }
        vod.type = when {
            owner != null && OwnerUtils.getOwnerType(owner) == OwnerType.CATCHUP -> VodType.Catchup
            vod.offers > 0 && vod.price == 0 -> VodType.SVod
            vod.price > 0 && vod.offers == 0 -> VodType.TVod
            vod.price > 0 && vod.offers > 0 -> VodType.TVod
            vod.duration == 0L -> VodType.Series
            else -> VodType.VOD
        }
    }

    /**
     * A JSON array text becomes one string per element. If parsing fails, the text is split on ",
     * " and trailing empty strings are dropped. Null input gives null, and so does failure of both
     * parses.
     */
    private fun fromJSONArrayToString(jsonArrayTxt: String?): Array<String?>? {
        var lines: Array<String?>? = null
        if (jsonArrayTxt != null) {
            try {
                val jsonArray = JSONArray(jsonArrayTxt)
                lines = arrayOfNulls(jsonArray.length())
                for (i in 0 until jsonArray.length()) lines[i] = jsonArray.optString(i)
            } catch (e: JSONException) {
                try {
                    lines = jsonArrayTxt.split(", ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                } catch (e2: Exception) {
                    e2.printStackTrace()
                }
            }
        }
        return lines
    }
}
