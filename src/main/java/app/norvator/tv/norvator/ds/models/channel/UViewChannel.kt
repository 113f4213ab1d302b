/*
 * Builds the medium image URL by appending "_m.png"; empty input gives empty.
 */
package app.norvator.tv.norvator.ds.models.channel

object UViewChannel {

    @JvmStatic
    fun getUrlToImageForChannel(channelIconUrl: String?): String = if (channelIconUrl.isNullOrEmpty()) "" else "${channelIconUrl}_m.png"
}
