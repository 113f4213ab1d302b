/*
 * Extension helpers over ShortAsset and its subtypes. They classify an asset by kind (series,
 * episode, channel, recording, VOD) and work out time-based state by comparing program times with
 * currentTvApiTime or now. They also derive deal validity and its localized countdown, find
 * channel and provider data, pick images, and build SpannableStringBuilder lines with inline
 * icons. Text is translated through the application component's TranslationService, using the
 * locale from getLocale. The icon appenders take and return a builder so they can be chained, and
 * appendProgramIcon passes appendPgIcon's result into appendRatingIcons.
 */
package app.prefs2

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import app.ui.membericon.DrawableSpan
import app.components.PvrVariant
import app.config.FeatureConfig
import app.di3.TranslationService
import app.language.asLocale
import app.language.getDeviceLocale
import app.series.SeriesLabelProvider
import app.showcase.buildFont
import app.showcase.getColorFromAttr
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.ds.models.program.UProgram
import app.norvator.tv.norvator.model.tvapi.AdapterImageType
import app.norvator.tv.norvator.model.tvapi.AssetCredit
import app.norvator.tv.norvator.model.tvapi.AssetImage
import app.norvator.tv.norvator.model.tvapi.AssetImageType
import app.norvator.tv.norvator.model.tvapi.AssetInfo
import app.norvator.tv.norvator.model.tvapi.AssetType
import app.norvator.tv.norvator.model.tvapi.DownloadAsset
import app.norvator.tv.norvator.model.tvapi.EpisodeAsset
import app.norvator.tv.norvator.model.tvapi.PastAsset
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortAssetWithChannel
import app.norvator.tv.norvator.model.tvapi.ShortChannel
import app.norvator.tv.norvator.model.tvapi.ShortEpg
import app.norvator.tv.norvator.model.tvapi.ShortPvr
import app.norvator.tv.norvator.model.tvapi.ShortRecording
import app.norvator.tv.norvator.model.tvapi.ShortSeriesEpg
import app.norvator.tv.norvator.model.tvapi.ShortSeriesPvr
import app.norvator.tv.norvator.model.tvapi.ShortSeriesVod
import app.norvator.tv.norvator.model.tvapi.ShortVod
import app.norvator.tv.norvator.model.tvapi.VodAsset
import app.norvator.tv.norvator.model.tvapi.isCurrentlyPlaying
import app.norvator.tv.norvator.model.tvapi.isLiveStream
import app.norvator.tv.norvator.model.tvapi.now
import app.norvator.tv.norvator.model.tvapi.AssetDeal
import app.norvator.tv.norvator.model.tvapi.mapper.timeInMillis
import app.norvator.tv.norvator.model.tvapi.response.NpvrRecordings
import app.norvator.tv.norvator.model.tvapi.response.SeriesInfo
import app.norvator.tv.norvator.model.tvapi.sdkBasedQuality
import app.norvator.tv.norvator.model.utils.currentTvApiTime
import app.ui.imageoverlay.describe
import app.ui.imageoverlay.durationText
import app.ui.imageoverlay.episodeLabel
import app.ui.imageoverlay.formatSummary
import app.ui.imageoverlay.formatsOf
import app.ui.imageoverlay.genresOf
import app.ui.imageoverlay.labelLine
import app.ui.membericon.DateLabelFormatter
import app.ui.membericon.ObdeTroIcons
import app.util.getColorCompat
import app.util2.DateTimeUtils
import obdetro.RatingCategoryLookup
import com.google.gson.Gson
import nl.wellaria.vlaanderen.R
import org.joda.time.Duration
import org.joda.time.LocalDate
import java.util.Date
import java.util.Locale

/**
 * Thresholds for formatValidity: under 24 hours shows hours, under 8 days shows days, and 182 days
 * or more switches to the fixed six-month text.
 */
private const val DAY_IN_HOURS = 24L
private const val EIGHT_DAYS = 8L
private const val HALF_YEAR_LIMIT = 182L

/**
 * Only an EpisodeAsset whose season is non-empty and all digits gives a number, so "2" gives 2
 * while "" or "S2" gives null.
 */
fun ShortAsset.parseSeasonNumber() = (this as? EpisodeAsset)?.seriesSeason?.takeIf { it.isNotEmpty() && TextUtils.isDigitsOnly(it) }?.toInt()

/**
 * isSeries is checked first, so a series-typed asset yields its own id even if it is also an
 * EpisodeAsset; an episode yields its parent seriesId.
 */
val ShortAsset.seriesAssetId
    get() = when {
        isSeries() -> id
        this is EpisodeAsset -> seriesId
        else -> null
    }

/**
 * Both seriesTitle and seriesId must be present, otherwise the result is null.
 */
val ShortAsset.seriesInfo
    get() = (this as? EpisodeAsset)?.let { it.seriesTitle?.let { title -> it.seriesId?.let { id -> SeriesInfo(title, id) } } }

/**
 * For a channel this is the series title of the program airing now, and only when that program is
 * an EpisodeAsset.
 */
fun ShortAsset.getTitleOrSeriesTitle(): String? = when {
    isSeries() -> title
    this is EpisodeAsset -> seriesTitle
    this is ShortChannel -> (now as? EpisodeAsset)?.seriesTitle
    else -> null
}

/**
 * An empty string stands in when labelLine finds nothing to show.
 */
val ShortAsset.describedText: String get() = labelLine(getStringResolver()) ?: ""

suspend fun ShortAsset.getEpisodeLabel(): String? = episodeLabel(getStringResolver())

/**
 * The startTime millis become a Joda LocalDate in the JVM default zone, then are formatted with
 * the day-date pattern for the app locale.
 */
val PastAsset.startDate: String
    get() = with(DateLabelFormatter) { LocalDate(startTime).formatDate(DateTimeUtils.getDayDateFormat(getLocale())) }

val PastAsset.startTime2: String
    get() = UProgram.TIME_FORMAT.format(Date(startTime))

/**
 * The label is preferred and the title is the fallback; entries with neither are dropped, and a
 * null formatsOf gives null.
 */
val ShortAsset.formatLabels: List<String>?
    get() {
        return formatsOf?.mapNotNull { it.label ?: it.title }
    }

val ShortAsset.genreLabels: List<String>?
    get() {
        return genresOf?.mapNotNull { it.label ?: it.title }
    }

/**
 * Fetched from the application component on every call; nothing is cached here.
 */
private fun getStringResolver(): TranslationService = ExApplication.appComponent().translationService()

/**
 * True when at least one argument is non-null and has a live thumbnail image; no arguments gives
 * false.
 */
fun hasLiveThumbnail(vararg asset: ShortAsset?): Boolean = asset.any { it?.liveThumbnailImage != null }

val ShortAsset.isAlwaysEpisodeOriented: Boolean get() = this is ShortEpg || this is ShortPvr || this is ShortSeriesEpg || this is ShortSeriesPvr

val ShortAsset.isAvailableInFuture: Boolean get() = this is PastAsset && isFuture

/**
 * Null deals give false. If any deal has both times, at least one deal must be running now; if
 * none has both times, including an empty list, the result is true. Example: deals [100–200] with
 * now = 250 gives false, while a single deal with no times gives true.
 */
val ShortAsset.hasValidDeals: Boolean
    get() = deals?.run {
        if (any { d -> d.startTime != null && d.endTime != null }) { //at least one deal has time range and is potentially valid
            any {
                it.isDealNotNullAndValid()
            }
        } else {
            true
        }
    } ?: false

/**
 * Both the asset flag and the feature switch must be on, and a PastAsset must not be future or
 * live; other asset kinds skip that third check.
 */
fun ShortAsset.isDownloadable(flavorConstants: FeatureConfig): Boolean {
    return downloadAvailable && flavorConstants.isDownloadToGoEnabled && !((this as? PastAsset)?.isFutureOrLive ?: false)
}

/**
 * Requires both an episode number and a series id on an EpisodeAsset.
 */
val ShortAsset.isEpisode get() = (this as? EpisodeAsset)?.let { it.seriesEpisode != null && it.seriesId != null } ?: false

val PastAsset.isFuture: Boolean get() = startTime > currentTvApiTime

val PastAsset.isFutureOrLive: Boolean get() = isFuture || isCurrentlyPlaying()

/**
 * A ShortVod counts only with a series id, an episode number above zero and a non-blank season;
 * every ShortSeriesVod counts.
 */
fun ShortAsset.isPartOfVodSeries(): Boolean {
    return when (this) {
        is ShortVod -> seriesId != null && (seriesEpisode?.toInt() ?: 0) > 0 && !seriesSeason.isNullOrBlank()
        is ShortSeriesVod -> true
        else -> false
    }
}

val PastAsset.isPast: Boolean get() = endTime < currentTvApiTime

/**
 * Only a ShortEpg qualifies, and only under the NPVR variant with its npvr flag set and while the
 * program has not ended.
 */
fun ShortAsset.isNpvrPlayable(pvrVariant: PvrVariant): Boolean {
    return when {
        this is ShortEpg -> (pvrVariant == PvrVariant.NPVR && npvr) && (isFuture || !isPast)
        else -> false
    }
}

/**
 * Kinds not listed here report age 0.
 */
val ShortAsset.age2
    get(): Int = when (this) {
        is PastAsset -> age
        is ShortVod -> age
        is ShortSeriesVod -> age
        is ShortSeriesEpg -> age
        is ShortSeriesPvr -> age
        is DownloadAsset -> age
        else -> 0
    }

/**
 * A live stream counts as restartable, but a channel itself never does.
 */
val ShortAsset.isRestartable: Boolean get() = isLiveStream && this !is ShortChannel

val ShortAsset.bestImage: AssetImage?
    get() = images.sdkBasedQuality()

/**
 * A channel needs its own restart flag and also a current program that is a ShortEpg with restart
 * available.
 */
val ShortAsset.isRestartAvailable2: Boolean
    get() = when {
        this is ShortEpg -> isRestartAvailable
        this is ShortChannel && isRestartAvailable -> (now as? ShortEpg)?.isRestartAvailable ?: false
        else -> false
    }

val ShortAsset.typeAndTitle get() = "${type.type}, $title"

/**
 * Decided by the type field, unlike isSeriesAsset, which is decided by the Kotlin class; the two
 * can disagree.
 */
fun ShortAsset.isSeries() = type == AssetType.EPG_SERIES || type == AssetType.VOD_SERIES || type == AssetType.PVR_SERIES

/**
 * Null or empty deals give null, as does a ShortEpg that is future or live. Otherwise the result
 * is the end of the first deal in list order that ends after now, not the earliest end; a missing
 * end counts as 0 and is skipped. Example: now = 100 and ends [50, none, 150, 120] give 150.
 */
val ShortAsset.dealEndTime: Long?
    get() = deals?.run {
        if (isEmpty()) {
            null
        } else {
            val epg = this@dealEndTime as? ShortEpg
            if (epg?.isFutureOrLive == true) {
                null
            } else {
                firstOrNull { (it.endTime?.timeInMillis() ?: 0L) - now > 0 }?.endTime?.timeInMillis()
            }
        }
    }

val ShortAsset.isSeriesAsset get() = this is ShortSeriesPvr || this is ShortSeriesEpg || this is ShortSeriesVod

/**
 * Localized remaining-time text for dealEndTime; null when there is no such end.
 */
val ShortAsset.dealValidity: String? get() = dealEndTime?.formatValidity()

/**
 * A ShortSeriesPvr is matched by its recordedId and anything else by seriesAssetId; a null
 * recordings object gives false.
 */
fun ShortAsset.isScheduledSeriesRecorded(npvrRecordings: NpvrRecordings?): Boolean {
    return npvrRecordings?.scheduledSeries?.any { s ->
        s.seriesId == if (this is ShortSeriesPvr) recordedId else seriesAssetId
    } ?: false
}

val PastAsset.startDate2: String get() = startDate

/**
 * Accepts any type so callers can pass untyped state; anything other than NpvrRecordings gives
 * false.
 */
fun <T> ShortAsset.isSeriesScheduled(recordings: T): Boolean =
    if (recordings is NpvrRecordings) {
        isScheduledSeriesRecorded(recordings)
    } else {
        false
    }

/**
 * The channelId is returned even when hasChannelId is false; getChannelIdIfAvailable checks that
 * flag.
 */
fun ShortAsset.getChannelId(): String? {
    return when (this) {
        is ShortAssetWithChannel -> channelId
        is ShortChannel -> id
        else -> null
    }
}

/**
 * The recording must be on the same channel and lie fully inside the program window. Example:
 * program 100–200 matches recording 110–190 but not 90–190.
 */
fun ShortAsset.matchesRecording(recording: ShortRecording): Boolean {
    return when (this) {
        is ShortEpg -> recording.channelId == channelId && recording.start >= startTime && recording.end <= endTime
        is ShortPvr -> recording.channelId == channelId && recording.start >= startTime && recording.end <= endTime

        else -> false
    }
}

/**
 * Unlike getChannelId, a channel-bound asset only gives its id when hasChannelId is set.
 */
fun ShortAsset.getChannelIdIfAvailable(): String? {
    return if(this is ShortChannel) {
        id
    } else if(this is ShortAssetWithChannel && this.hasChannelId) {
        this.channelId
    } else {
        null
    }
}

/**
 * Null recordings or a null list give false.
 */
fun ShortAsset.hasMatchingRecording(npvrRecordings: NpvrRecordings?): Boolean =
    npvrRecordings?.recordings?.any { r -> matchesRecording(r) } ?: false

/**
 * The channel check comes first. A VodAsset reports its asset owner's title, while
 * ownerOrChannelLabel uses the owner field instead.
 */
val ShortAsset.providerName: String?
    get() = when {
        this is ShortChannel -> {
            this.title
        }
        this is VodAsset -> {
            this.assetOwner?.title
        }
        this is ShortAssetWithChannel -> {
            this.channelTitle
        }
        else -> null
    }

/**
 * Any value that is not NpvrRecordings gives false.
 */
fun <T> ShortAsset.hasMatchingRecording2(recordings: T): Boolean =
    if (recordings is NpvrRecordings) {
        hasMatchingRecording(recordings)
    } else false

val ShortAsset.ownerOrChannelLabel: String?
    get() {
        return when (this) {
            is ShortChannel -> title
            is VodAsset -> owner
            is ShortAssetWithChannel -> channelTitle
            else -> null
        }
    }

/**
 * Channel-bound EPG and PVR kinds are copied with the given channel's id and title, and other
 * kinds are returned as they are. For ShortEpg a null channel gives an empty id, while the other
 * kinds get null. The unchecked cast relies on copy returning the receiver's own class.
 */
fun <T : ShortAsset> T.withChannelData(shortChannel: ShortChannel?): T {
    @Suppress("UNCHECKED_CAST")
    return when (this) {
        is ShortEpg -> this.copy(channelId = shortChannel?.id.orEmpty(), channelTitle = shortChannel?.title) as T
        is ShortEpg -> this.copy(channelId = shortChannel?.id ?: "", channelTitle = shortChannel?.title) as T
        is ShortSeriesEpg -> this.copy(channelId = shortChannel?.id, channelTitle = shortChannel?.title) as T
        is ShortPvr -> this.copy(channelId = shortChannel?.id, channelTitle = shortChannel?.title) as T
        is ShortSeriesPvr -> this.copy(channelId = shortChannel?.id, channelTitle = shortChannel?.title) as T
        else -> this
    }
}

/**
 * The receiver is an end time in millis, measured against now. Order matters: 182 days or more
 * gives the six-month text; else under 24 hours gives hours, at least 1; else under 8 days gives
 * days; else the full date. Example: 3 days 5 hours gives 77 hours and 3 days, so the days text
 * with 3. A past time gives negative hours, shown as 1, and a null translation gives "".
 */
fun Long.formatValidity(): String {
    val duration = Duration(this - now)
    val days = duration.standardDays
    val hours = duration.standardHours

    return when {
        days >= HALF_YEAR_LIMIT -> getStringResolver().translate("sg.ui.period.validity.until.months", 6)
        hours < DAY_IN_HOURS -> getStringResolver().translate("sg.ui.period.validity.hours", hours.coerceAtLeast(1))
        days < EIGHT_DAYS -> getStringResolver().translate("sg.ui.period.validity.days", days)
        else -> getStringResolver().translate(
            "sg.ui.period.validity.until.date",
            DateTimeUtils.formatDate(Date(this), getLocale(), DateTimeUtils.getFullDateDayFormat(getLocale()))
        )
    }.orEmpty()
}

/**
 * Channels are always playable now and ShortVod never is. A PastAsset is playable until its end
 * passes, and every other kind is playable.
 */
val ShortAsset.isPlayableNow: Boolean
    get() = when (this) {
        is ShortChannel -> true
        is ShortVod -> false
        else -> !((this as? PastAsset)?.isPast ?: false)
    }

val ShortAsset.durationText: String? get() = durationText(getStringResolver())

/**
 * Circle images never use the live thumbnail style.
 */
fun ShortAsset.shouldUseLiveThumbnailStyle(adapterImageType: AdapterImageType): Boolean =
    adapterImageType != AdapterImageType.CIRCLE && this is PastAsset && isLiveStream

fun ShortAsset.getDetailsText(): String? = formatSummary(getStringResolver())

/**
 * A series VOD with a provider gets the provider's label; everything else is described through the
 * translation service and locale.
 */
suspend fun ShortAsset.getSeriesSubtitle(
    isSeriesGrouped: Boolean,
    isDeletable: Boolean,
    seriesVodSubtitleProvider: SeriesLabelProvider?
): String? {
    return if (this is ShortSeriesVod && seriesVodSubtitleProvider != null) {
        seriesVodSubtitleProvider.getSeriesLabel(this, isDeletable)
    } else {
        describe(getStringResolver(), getLocale(), isSeriesGrouped)
    }
}

/**
 * UHD is checked first, so an asset offering both qualities gets the UHD icon.
 */
fun ShortAsset.getQualityIcon(): String? = when {
    qualities?.contains(UHD) == true -> "e9bf"
    qualities?.contains(HD) == true -> "e97a"
    else -> null
}

/**
 * Credits are grouped under roleLabel, or under role when the label is missing; null credits give
 * null.
 */
fun ShortAsset.groupCreditsByRole(): Map<String, List<AssetCredit>>? =
    credits?.groupBy { it.roleLabel ?: it.role }

private const val MIN_MINUTES = 2L
private const val DURATION_LIMIT = 2L
private const val HD = "HD"
private const val UHD = "UHD"

/**
 * Null or empty categories return oldBuilder untouched, which may be null, and the prefix is not
 * added then. Categories with no lookup entry or no icon are skipped. The icon color is the given
 * resource, else the theme's textColorPrimary with titleColor as fallback.
 */
fun Context.appendRatingIcons(
    categories: List<String>?,
    iconSize: Int = resources.getDimension(R.dimen.smallIconSize).toInt(),
    oldBuilder: SpannableStringBuilder? = null,
    prefix: String? = null,
    @ColorRes textColorRes: Int? = null
): SpannableStringBuilder? {
    if (categories.isNullOrEmpty()) return oldBuilder
    val builder = oldBuilder ?: SpannableStringBuilder()
    prefix?.let { builder.append(it) }
    categories.forEach { c ->
        val iconItem = RatingCategoryLookup.findRatingCategoryItem(c)
        iconItem?.icon?.let {
            val drawable = buildFont(this, it) {
                setSize(iconSize)
                if (textColorRes != null) {
                    setColor(ContextCompat.getColor(this@appendRatingIcons, textColorRes))
                } else {
                    setColor(this@appendRatingIcons.getColorFromAttr(android.R.attr.textColorPrimary, this@appendRatingIcons.getColorCompat(R.color.titleColor)))
                }
            }
            // A plain space separates an icon from text already in the builder.
            if (builder.isNotEmpty()) builder.append(" ")
            builder.append("\u00A0")
            // The span covers only the non-breaking space just appended, so the drawable is drawn
            // in place of that one character.
            builder.setSpan(DrawableSpan(drawable), builder.length - 1, builder.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        }
    }
    return builder
}

/**
 * The PG icon and prefix are appended first, then the rating icons go into the same builder; the
 * prefix is passed only to appendPgIcon.
 */
fun Context.appendProgramIcon(
    categories: List<String>?,
    pgIcon: Int = 0,
    prefix: String? = null,
    iconSize: Int = resources.getDimension(R.dimen.smallIconSize).toInt(),
    oldBuilder: SpannableStringBuilder? = null,
    @ColorRes textColorRes: Int? = null
) =
    appendRatingIcons(categories,
        iconSize,
        appendPgIcon(pgIcon, prefix, iconSize, oldBuilder),
        textColorRes = textColorRes)

fun Context.appendPgIcon(
    pgIcon: Int = 0,
    prefix: String? = null,
    iconSize: Int = resources.getDimension(R.dimen.smallIconSize).toInt(),
    oldBuilder: SpannableStringBuilder? = null
): SpannableStringBuilder? {
    // With no PG icon and no prefix, the caller's builder (possibly null) is returned unchanged.
    if (pgIcon == 0 && prefix.isNullOrEmpty()) return oldBuilder
    val builder = oldBuilder ?: SpannableStringBuilder()
    prefix?.let { builder.append(it) }
    if (pgIcon != 0) {
        // The icon is only added when the age is above the user's PG level and a non-zero resource
        // comes back.
        val r = getAgeRatingIconRes(pgIcon)
        if (r != null && r != 0) {
            val icon = VectorDrawableCompat.create(resources, r, null)
            icon?.let {
                // The bounds are set here as a square of iconSize, and unlike the font icons no
                // space separator is added.
                it.setBounds(0, 0, iconSize, iconSize)
                builder.append("\u00A0")
                builder.setSpan(DrawableSpan(it), builder.length - 1, builder.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            }
        }
    }
    return builder
}

/**
 * An icon appears only when the minimum age is above the pgLevel in shared prefs. Example: with
 * pgLevel 12, age 16 gives an icon and age 12 gives null.
 */
fun getAgeRatingIconRes(minimumAge: Int): Int? = when {
    minimumAge > ExApplication.appComponent().sharedPrefs.pgLevel -> ObdeTroIcons.getRatingIcon(minimumAge)
    else -> null
}

/**
 * Deals without a price are dropped, and null deals give an empty list.
 */
val ShortAsset.priceList: List<Int>
    get() = deals?.run { mapNotNull { d -> d.price } } ?: emptyList()

fun Context.appendIconText(
    iconCode: String,
    iconSize: Int = resources.getDimension(R.dimen.smallIconSize).toInt(),
    prefix: String? = null,
    oldBuilder: SpannableStringBuilder? = null,
    @ColorRes textColorRes: Int? = null,
    offset: Int? = null
): SpannableStringBuilder {
    // Unlike appendRatingIcons, this always returns a builder and always appends the icon.
    val builder = oldBuilder ?: SpannableStringBuilder()
    prefix?.let { builder.append(it) }
    val iconDrawable = buildFont(this, iconCode) {
        setSize(iconSize)
        // The offset is only applied when given.
        offset?.let { setOffset(it) }
        if (textColorRes != null) {
            setColor(ContextCompat.getColor(this@appendIconText, textColorRes))
        } else {
            setColor(this@appendIconText.getColorFromAttr(android.R.attr.textColorPrimary, this@appendIconText.getColorCompat(R.color.titleColor)))
        }
    }
    if (builder.isNotEmpty()) builder.append(" ")
    builder.append("\u00A0")
    builder.setSpan(DrawableSpan(iconDrawable), builder.length - 1, builder.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
    return builder
}

/**
 * A new Gson is made on each call, and Gson serializes a null genre list as "null".
 */
val ShortAsset.jsonGenres: String get() = Gson().toJson(genresOf)

/**
 * Filters to landscape images before choosing by quality; null when none match.
 */
val ShortAsset.landscapeImage: AssetImage? get() = images.filter { it.type == AssetImageType.LANDSCAPE }.sdkBasedQuality()

val ShortAsset.liveThumbnailImage: AssetImage? get() = images.filter { it.type == AssetImageType.LIVE_THUMBNAIL }.sdkBasedQuality()

/**
 * The language code from shared prefs is used when it is set and not blank; otherwise the device
 * locale is used.
 */
private fun getLocale(): Locale =
    (ExApplication.appComponent().sharedPrefs.getLanguageCode()?.takeIf { it.isNotBlank() }?.let { it.asLocale() }
        ?: getDeviceLocale())

/**
 * Each string becomes an AssetInfo with a null first argument; a null list gives null.
 */
fun List<String>?.mapToAssetInfoList() = this?.map { AssetInfo(null, it) }

/** A deal with both times that runs now. */
private fun AssetDeal.isDealNotNullAndValid(): Boolean {
    val start = startTime?.timeInMillis() ?: return false
    val end = endTime?.timeInMillis() ?: return false
    // The start is inclusive and the end exclusive: for 100–200, now = 100 is valid but now = 200
    // is not.
    return now in start until end
}

/** The channel id of an asset shown on a channel, when it has one. */
@get:JvmName("channelIdIfAvailableOf")
val ShortAsset.channelIdIfAvailable: String?
    get() = getChannelIdIfAvailable()
