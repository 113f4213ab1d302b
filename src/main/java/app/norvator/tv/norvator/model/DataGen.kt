/*
 * Gson model that maps compact two-letter JSON keys onto named channel, EPG, NPVR, offer, user and
 * video version counters; any key missing from the JSON leaves its counter at 0.
 */
package app.norvator.tv.norvator.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

@Suppress("PropertyName")
class DataGen : Serializable {
    @SerializedName("cg")
    var channelGen: Long = 0
    @SerializedName("ev")
    var epgVersion: Long = 0
    @SerializedName("ng")
    var npvrGen: Long = 0
    @SerializedName("ov")
    var offerVersion: Long = 0
    @SerializedName("ug")
    var userGen: Long = 0
    @SerializedName("uo")
    var userOffers: Long = 0
    @SerializedName("vv")
    var videoVersion: Long = 0
}
