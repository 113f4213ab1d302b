package app.norvator.tv.norvator.model.vod

import com.google.gson.annotations.SerializedName

/** How a legacy VOD is sold. */
enum class VodType {
    VOD,
    SVod,
    TVod,
    Catchup,
    Series
}

/**
 * A legacy VOD as the old backend sends it. The fields without a JSON name are filled by
 * VodDeserializer.
 */
class Vod {
    @SerializedName("i")
    var id: String = ""
    @SerializedName("t")
    var title: String = ""
    @SerializedName("o")
    var ownerId: String = ""
    @SerializedName("p")
    var price: Int = 0
    @SerializedName("offers")
    var offers: Int = 0
    @SerializedName("d")
    var duration: Long = 0L
    @SerializedName("f")
    var flags: Int = 0
    @SerializedName("ch")
    var channelName: String = ""

    @Transient
    var channelIconUrl: String? = null
    @Transient
    var subtitles: Array<String?>? = null
    @Transient
    var hasTrailerUrl: Boolean = false
    @Transient
    var type: VodType = VodType.VOD
}
