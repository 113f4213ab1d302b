/*
 * Builds the short texts shown over asset images: translated format and genre lists, durations,
 * relative day and time labels, season and episode labels, and years. Each ShortAsset extension
 * first narrows the asset by its concrete type, because formats, genres, duration and year exist
 * only on some subtypes. Other types fall back to null, zero or an empty list. Text comes from
 * TranslationService keys, and null translations become empty strings. describe chooses among
 * these pieces by asset type and grouping.
 */
package app.ui.imageoverlay

import xml.plusNonNull
import app.di3.TranslationService
import app.norvator.tv.norvator.model.extensions.takeNotBlank
import app.norvator.tv.norvator.model.tvapi.AssetInfo
import app.norvator.tv.norvator.model.tvapi.DownloadAsset
import app.norvator.tv.norvator.model.tvapi.EpisodeAsset
import app.norvator.tv.norvator.model.tvapi.PastAsset
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortSeriesEpg
import app.norvator.tv.norvator.model.tvapi.ShortSeriesPvr
import app.norvator.tv.norvator.model.tvapi.ShortSeriesVod
import app.norvator.tv.norvator.model.tvapi.ShortVod
import app.util2.DateTimeUtils
import org.joda.time.Days
import org.joda.time.LocalDate
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

fun ShortAsset.formatLabels(translator: TranslationService): List<String> =
    formatsOf?.map { it.translatedTitle(translator) } ?: emptyList()

/**
 * Formats come before genres, and joinToString uses its default ", " separator, so an asset with
 * neither gives an empty string.
 */
fun ShortAsset.formatSummary(translator: TranslationService): String =
    (formatLabels(translator) + genreLabels(translator)).joinToString()

fun ShortAsset.genreLabels(translator: TranslationService): List<String> =
    genresOf?.map { it.translatedTitle(translator) } ?: emptyList()

fun dayLabel(translator: TranslationService, locale: Locale, day: LocalDate, format: SimpleDateFormat?): String {
    // Counts whole calendar days from today's local date, so tomorrow is 1; anything outside -1..1
    // falls back to the formatted date.
    val days = Days.daysBetween(LocalDate.now(), day).days
    return when (days) {
        -1 -> translator.translate("sg.ui.yesterday")
        0 -> translator.translate("sg.ui.today")
        1 -> translator.translate("sg.ui.tomorrow")
        else -> DateTimeUtils.formatDate(day.toDate(), locale, format)
    }.orEmpty()
}

/**
 * PastAsset uses its start-to-end span as it is, while ShortVod holds seconds and is scaled to
 * milliseconds; other types report 0, which durationString renders as an empty string.
 */
val ShortAsset.durationMillis: Long
    get() = when (this) {
        is PastAsset -> endTime - startTime
        is ShortVod -> duration * 1000L
        else -> 0
    }

fun ShortAsset.durationText(translator: TranslationService): String =
    durationString(translator, durationMillis / TimeUnit.SECONDS.toMillis(1))

val ShortAsset.formatsOf: List<AssetInfo>?
    get() =
        when (this) {
            is PastAsset -> formats
            is ShortSeriesEpg -> formats
            is ShortSeriesPvr -> formats
            is DownloadAsset -> formats
            else -> null
        }

fun durationString(translator: TranslationService, durationInSeconds: Long): String {
    // Returns the floored quotient and the remainder
    fun Long.floorDivRem(other: Long): Pair<Long, Long> {
        val d = Math.floorDiv(this, other)
        return d to (this - d * other)
    }

    // Example: 3725 s splits into h=1 and a remainder m=125, which splits into i=2 minutes and s=5
    // seconds, giving the hours-and-minutes text; seconds are shown only when there are no hours
    // or minutes.
    val (h, m) = durationInSeconds.floorDivRem(60 * 60)
    val (i, s) = m.floorDivRem(60)

    return when {
        h > 0 && i > 0 -> translator.translate("sg.ui.duration.hm", h, i)
        h > 0 -> translator.translate("sg.ui.duration.h", h)
        i > 0 -> translator.translate("sg.ui.duration.m", i)
        s > 0 -> translator.translate("sg.ui.duration.s", s)
        else -> ""
    }.orEmpty()
}

val ShortAsset.genresOf: List<AssetInfo>?
    get() =
        when (this) {
            is PastAsset -> genres
            is ShortVod -> genres
            is ShortSeriesVod -> genres
            is ShortSeriesEpg -> genres
            is ShortSeriesPvr -> genres
            is DownloadAsset -> genres
            else -> null
        }

/**
 * The receiver is a millisecond timestamp; the result is the relative or formatted day, a space,
 * then the locale's clock time.
 */
fun Long.dayAndTime(translator: TranslationService, locale: Locale): String {
    val day = dayLabel(translator, locale)
    val time = timeOf(locale)
    return "$day $time"
}

/**
 * Reads the timestamp as a LocalDate in the default time zone and upper-cases the first letter of
 * the result.
 */
fun Long.dayLabel(translator: TranslationService, locale: Locale): String =
    (dayLabel(translator, locale, LocalDate(this), DateTimeUtils.getDayDateFormat(locale))).capitalize(Locale.getDefault())

/**
 * Uses only the first format and the first genre, unlike formatSummary, which lists all of them.
 */
fun ShortAsset.labelLine(translator: TranslationService): String =
    emptyList<String>()
        .plusNonNull(formatsOf?.firstOrNull()?.translatedTitle(translator))
        .plusNonNull(genresOf?.firstOrNull()?.translatedTitle(translator))
            .joinToString()

fun ShortAsset.describe(translator: TranslationService, locale: Locale, isSeriesGrouped: Boolean): String {
    // Ungrouped past broadcasts show when they aired, ungrouped VODs prefer their episode label
    // and fall back to the summary when it is null, and everything else uses the summary.
    val assetLine = if (this is PastAsset && !isSeriesGrouped) {
        this.startTime.dayAndTime(translator, locale)
    } else if (this is ShortVod && !isSeriesGrouped) {
        episodeLabel(translator) ?: formatSummary(translator)
    } else {
        formatSummary(translator)
    }
    return assetLine
}

/**
 * The label is used as a translation key with no arguments; the lambda supplies the raw title, or
 * an empty string, as the fallback.
 */
fun AssetInfo.translatedTitle(translator: TranslationService): String = translator.translateOrElse(label.orEmpty(), emptyArray()) {
    title ?: ""
}

val ShortAsset.yearString: String?
    get() = when (this) {
        is ShortVod -> year
        is ShortSeriesVod -> year
        else -> null
    }?.let {
        // Years of zero or below count as missing.
        if (it <= 0) null else it.toString()
    }

fun ShortAsset.episodeLabel(translator: TranslationService): String? {
    if (this !is EpisodeAsset) return null

    // A missing or non-numeric season, or one not above zero, yields an empty part instead of an
    // error.
    val seriesSeason = seriesSeason.let { it ?: "" }.let {
        try {
            val seasonInt = Integer.parseInt(it)
            if (seasonInt > 0) "${translator.translate("sg.ui.season.short")}$seasonInt" else ""
        } catch (e: Exception) {
            ""
        }
    }

    val seriesEpisode = seriesEpisode?.let {
        val episodeInt = it.toInt()
        if (episodeInt <= 0) "" else "${translator.translate("sg.ui.episode.short")}$episodeInt"
    } ?: ""

    // The colon follows only a non-empty season part, so season 2, episode 5 gives season prefix
    // 2, colon, episode prefix 5, while a missing season leaves only the episode part.
    val string = StringBuilder(seriesSeason)
            .also {
                if (it.isNotBlank()) it.append(":")
            }
            .append(seriesEpisode)
            .toString()

    return string.takeNotBlank
}

fun Long.timeOf(locale: Locale): String = Date(this).let { date ->
    DateTimeUtils.getTimeFormat(locale).format(date)
}
