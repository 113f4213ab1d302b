/*
 * Stateless helpers that decide what a channel allows and build URLs and filters for channels.
 * Most checks test single bits of a Long flags word. Permission checks combine subscription
 * counters, community-level switches on Channel and flag bits, and several also read user or
 * server state through DataProvider. Live snapshot URLs pass through the PIN check, so protected
 * channels yield null. The filters and station id helpers share the lang-station id decoding.
 */
package app.norvator.tv.norvator.ds.models.channel

import android.content.Context
import android.net.Uri
import app.norvator.tv.norvator.ds.models.owner.SpecificOwners
import app.norvator.tv.norvator.ds.providers.DataProvider
import app.norvator.tv.norvator.model.channel.Channel
import app.norvator.tv.norvator.model.program.Program
import app.norvator.tv.norvator.model.recording.Recording
import app.norvator.tv.norvator.model.recording.SeriesRecording
import app.norvator.tv.norvator.model.stream.MediaUrl
import app.norvator.tv.norvator.utils.params.ChannelFilters
import app.norvator.tv.norvator.utils.params.FormatUtils
import app.norvator.tv.norvator.utils.network.NetworkStatus
import java.util.Random

object UChannel {

    /**
     * Bit 8 marks an external channel; -1 is excluded explicitly because all of its bits are set.
     */
    @JvmStatic
    fun isExternal(flags: Long): Boolean = flags != -1L && flags and ((1 shl 3).toLong()) != 0L

    /**
     * Each of these tests one bit: 8192 is bit 13, 16384 bit 14, 131072 bit 17, 1 shl 22 bit 22
     * and 256 bit 8.
     */
    @JvmStatic
    fun hasBlacklist(flags: Long): Boolean = flags and 8192L != 0L
    @JvmStatic
    fun canNotBeCasted(flags: Long): Boolean = flags and 16384L != 0L
    @JvmStatic
    fun canPlayOnUntrustedDevices(flags: Long): Boolean = flags and 131072L != 0L
    @JvmStatic
    fun hasFFRestriction(flags: Long): Boolean = flags and (1L shl 22) != 0L
    /**
     * The three FF checks are inverted: they return true while their bit is clear, so a set bit
     * (524288 = bit 19, 1048576 = bit 20, 2097152 = bit 21) forbids the action.
     */
    @JvmStatic
    fun canRecordFF(flags: Long): Boolean = flags and 524288L == 0L
    @JvmStatic
    fun canRestartFF(flags: Long): Boolean = flags and 2097152L == 0L
    @JvmStatic
    fun canReplayFF(flags: Long): Boolean = flags and 1048576L == 0L
    /**
     * True for any id of at least 2^22 (4194304), never for zero or negatives; e.g. 4194368 (2^22
     * + 64) qualifies, and stationIdFromLangStationId shifts it right by 6 to 65537 and keeps the
     * low 16 bits, giving station 1.
     */
    @JvmStatic
    fun isLangStation(lsid: Long): Boolean = lsid shr 22 > 0
    @JvmStatic
    fun isPinProtected(flags: Long): Boolean = flags and 256L != 0L

    @JvmStatic
    fun isExternalUrlValid(channel: Channel?, mediaUrl: MediaUrl?): Boolean {
        // Falls back to the media URL only when the channel URL is null or blank; the result is
        // true only when the chosen URL starts with either owner name.
        val url = if (channel?.url.isNullOrBlank()) mediaUrl?.url else channel?.url
        return !(url.isNullOrBlank() || !(url.startsWith(SpecificOwners.ANTENA.ownerName) || url.startsWith(SpecificOwners.VOYO.ownerName)))
    }

    @JvmStatic
    fun buildChannelIconUrl(dp: DataProvider, channelTitle: String): String {
        val iconName = Uri.encode(FormatUtils.toIconName(channelTitle))
        return "${dp.config.baseUrl.getByAppendingSingleSlash()}${dp.serverParams().epgBaseUrl.getByAppendingSingleSlash()}$iconName"
    }

    /**
     * Same prefix test as isExternalUrlValid, but on the channel URL alone with no fallback.
     */
    @JvmStatic
    fun needsExternalApp(channel: Channel): Boolean =
        !(channel.url.isBlank() || !(channel.url.startsWith(SpecificOwners.ANTENA.ownerName) || channel.url.startsWith(SpecificOwners.VOYO.ownerName)))

    /**
     * Needs a positive restart subscription, the community-level switch and bit 512 together.
     */
    @JvmStatic
    fun isRestartable(channel: Channel): Boolean =
        isRestartAllowed(channel) && channel.isRestartOnCommunityLevel() && channel.flags and 512L != 0L

    @JvmStatic
    fun isRestartAllowed(channel: Channel) = channel.subscribeRestart > 0

    @JvmStatic
    fun isReplayAllowed(channel: Channel) = channel.subscribeReplay > 0

    /**
     * Bit 2048 and the community switch are required, and a PIN-protected channel only counts once
     * dp.params reports the PIN as verified.
     */
    @JvmStatic
    fun isReplayable(channel: Channel, dp: DataProvider) =
        channel.isReplayOnCommunityLevel() && (channel.flags and 2048L != 0L) && !(isPinProtected(channel.flags) && !dp.params.isPinVerified)

    @JvmStatic
    fun isRecordingAllowed(channel: Channel) = channel.npvrOffer > 0

    @JvmStatic
    fun isRecordable(channel: Channel) =
        channel.isNpvrOnCommunityLevel() && (channel.flags and 2L != 0L)

    @JvmStatic
    fun isInUserOffer(ch: Channel): Boolean = ch.subscribeLive > 0

    @JvmStatic
    fun hasTvEverywhereOffer(dP: DataProvider): Boolean {
        val offerFlags = dP.userInfo.offerFlags
        val tvEverywhereFlags = dP.serverParams().tvEverywhereFlags
        // A zero mask from the server means no restriction, so every user qualifies; otherwise one
        // shared bit is enough.
        return tvEverywhereFlags == 0L || offerFlags and tvEverywhereFlags != 0L
    }

    @JvmStatic
    fun userHasOnlyFreeOffers(dP: DataProvider): Boolean {
        val offerFlags = dP.userInfo.offerFlags
        val freeOfferFlags = dP.serverParams().freeOfferFlags
        // True when every bit set in offerFlags is also in the free mask: with free 0b0110, offer
        // 0b0010 gives true and offer 0b1010 gives false; no offers at all also gives true.
        return offerFlags or freeOfferFlags == freeOfferFlags
    }

    @JvmStatic
    fun getChannelFilter(stationId: Long): ChannelFilters.ChannelMatcher<Channel> = object : ChannelFilters.ChannelMatcher<Channel> {
        // Matches on the decoded station id, so all lang-station ids that pack the same station id
        // match.
        override fun match(obj: Channel) = (stationIdFromLangStationId(obj.langStationId) == stationId.toInt())
    }

    @JvmStatic
    fun getChannelFilter(program: Program): ChannelFilters.ChannelMatcher<Channel> = getChannelFilter(program.stationId)

    @JvmStatic
    fun getChannelFilter(recording: Recording): ChannelFilters.ChannelMatcher<Channel> =
        getChannelFilter(stationIdFromLangStationId(recording.langStationId).toLong())

    @JvmStatic
    fun getChannelFilter(seriesRecording: SeriesRecording): ChannelFilters.ChannelMatcher<Channel> =
        getChannelFilter(seriesRecording.stationId)

    @JvmStatic
    fun getStationIds(channels: List<Channel>): String {
        val channelIds = StringBuilder()

        for (c in channels) {
            val ci = "${c.langStationId}"
            // Ids of -1 are skipped and the rest are joined with '!', e.g. 10, -1, 20 gives
            // "10!20".
            if (ci.isNotEmpty() && ci != "-1") channelIds.append("$ci!")
        }
        // Drops the trailing separator; an empty list or one holding only -1 ids yields an empty
        // string.
        return if (channelIds.isEmpty()) "" else channelIds.deleteCharAt(channelIds.length - 1).toString()
    }

    // vrati randomne nazov zo zoznamu kanalov
    @JvmStatic
    fun getRandomChannelName(channels: List<Channel>?): String {
        if (channels.isNullOrEmpty()) {
            return ""
        }
        // Draws from a new Random on each call; the index lies in 0 until size.
        val index = Random().nextInt(channels.size)
        return channels[index].title

    }

    @JvmStatic
    fun getLiveImageUrl(stationId: Long, dp: DataProvider): String = String.format(
        "%1\$scapi.aspx?z=dynurl&sid=%2\$s&u=%3\$s&a=%4\$s&cw=267",
        dp.config.baseUrl, stationId, dp.requestsHelper().userToken, dp.params.appKey
    )

    /**
     * Unlike getLiveImageUrl, this URL carries no user token or app key and adds s=l.
     */
    @JvmStatic
    fun getLiveImageUrlHighQuality(stationId: Long, dp: DataProvider): String = String.format(
        "%1\$scapi.aspx?z=dynurl&sid=%2\$s&s=l&cw=267",
        dp.config.baseUrl, stationId
    )

    @JvmStatic
    fun getLiveSnapUrl(channel: Channel?, isHD: Boolean, dp: DataProvider): String? {
        if (channel == null) return null
        return getLiveSnapUrl(channel.flags, channel.langStationId, isHD, dp)
    }

    @JvmStatic
    fun getLiveSnapUrl(flags: Long, langStationId: Long, isHD: Boolean, dp: DataProvider): String? {
        // isHD picks the high-quality variant, and a PIN-protected channel gets null instead of a
        // URL.
        return urlIsAdult(isPinProtected(flags.toInt().toLong()), if (isHD) getLiveImageUrlHighQuality(langStationId, dp) else getLiveImageUrl(langStationId, dp))
    }

    /**
     * A true flag hides the URL by returning null; otherwise the URL passes through unchanged.
     */
    @JvmStatic
    fun urlIsAdult(isAdult: Boolean, url: String?): String? = if (isAdult) null else url

    // unpack stationId from langStationId
    @JvmStatic
    fun stationIdFromLangStationId(lsid: Long): Int = if (!isLangStation(lsid)) lsid.toInt() else (lsid shr 6).toInt() and 0xFFFF

    // orders channels by their number
    @JvmStatic
    fun getNumberComparator(): Comparator<in Channel> {
        return Comparator<Channel> { first, second -> compareValues(first.number, second.number) }
    }

    /**
     * A null channel counts as not playable and as having no stream.
     */
    @JvmStatic
    fun canUserPlayIt(ch: Channel?): Boolean = (ch?.canUserPlayIt ?: false)
    @JvmStatic
    fun doesHaveStream(ch: Channel?): Boolean = (ch?.hasStream ?: false)

    /**
     * Enabled when any active connection permits the channel.
     */
    private fun shouldEnableChannel(flags: Long, is3gOn: Boolean, wifiOn: Boolean, isOnEthernet: Boolean): Boolean {
        // flag 32 blocks the channel on wifi, flag 64 on mobile data; ethernet always allows it
        return ((wifiOn && (flags and 32L == 0L))
                || (is3gOn && (flags and 64L == 0L))
                || isOnEthernet)
    }

    @JvmStatic
    fun shouldEnableChannelOnDataConnection(ctx: Context, flags: Long, mirror: Boolean): Boolean {
        // Mirroring is evaluated as if only wifi were active, so bit 32 alone decides.
        return if (mirror) {
            shouldEnableChannel(flags, false, true, false)
        } else shouldEnableChannel(flags, NetworkStatus.isMobileDataOn(ctx), NetworkStatus.isWifiOn(ctx), NetworkStatus.isEthernetOn(ctx))
    }
}
