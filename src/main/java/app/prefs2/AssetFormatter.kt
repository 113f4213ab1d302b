package app.prefs2

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.TextAppearanceSpan
import app.norvator.tv.norvator.model.tvapi.DetailsAssetRow
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortEpg
import app.norvator.tv.norvator.model.tvapi.isLiveStream
import app.norvator.tv.norvator.model.tvapi.isPvrOrEpgSeries
import nl.wellaria.vlaanderen.R

/**
 * Returns the plain description, which may be null, unless the asset is a series-style item.
 */
fun ShortAsset.describeAsset(context: Context): CharSequence? {
    return when {
        // The title matches the series title, so it is left out of the prefix to avoid showing it
        // twice.
        this.title == getTitleOrSeriesTitle() -> {
            buildDescription(context, true)
        }
        isPvrOrEpgSeriesSingleEpisode-> {
            buildDescription(context, false)
        }
        else -> {
            return description
        }
    }
}

private fun ShortAsset.buildDescription(context: Context, isSeriesReplay: Boolean): CharSequence {
    val subTitle: String? = if (isPvrOrEpgSeries) this.getSubtitleText() else null
    val title: String? = if (isSeriesReplay) null else this.title.trim()
    val builder = SpannableStringBuilder(listOf(
            subTitle,
            title)
            .filterNot { it.isNullOrBlank() }
            .joinToString(" "))

    // The style span ends here, so it covers only the subtitle and title prefix. For example, "S1
    // E2" and "Pilot" give "S1 E2 Pilot : text" with the span over the first 11 chars. With no
    // prefix the span is empty.
    val separatorIndex = builder.length
    if (!this.description.isNullOrBlank() ) {
        if (builder.isNotEmpty()) {
            builder.append(" : ")
        }
        builder.append(this.description)
    }

    // Set the text style.
    val span = TextAppearanceSpan(context, R.style.DetailsDescription_Episode)
    // EXCLUSIVE_INCLUSIVE makes text inserted at the end of the prefix take the style too.
    builder.setSpan(span, 0, separatorIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)

    return builder
}

fun List<DetailsAssetRow>.firstFutureEpg(): ShortEpg? =
    firstShortEpgFromEachRow().firstOrNull { it.isFuture }

fun List<DetailsAssetRow>.firstLiveEpg(): ShortEpg? =
    firstShortEpgFromEachRow().firstOrNull { it.isLiveStream }

fun List<DetailsAssetRow>.firstReplayEpg(): ShortEpg? =
    firstShortEpgFromEachRow().firstOrNull { it.isPast }


/**
 * Only the first asset of each row counts. Rows that are empty or start with a non-ShortEpg are
 * skipped.
 */
private fun List<DetailsAssetRow>.firstShortEpgFromEachRow(): List<ShortEpg> =
    mapNotNull { it.nextAssetsModel.assets.getOrNull(0) as? ShortEpg }
