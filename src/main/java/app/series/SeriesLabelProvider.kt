package app.series

import app.di3.TranslationService
import app.norvator.tv.norvator.model.tvapi.ShortSeriesVod
import javax.inject.Inject

/**
 * The subtitle line of a VOD series in rows and lists: its year and genres. In the user's own
 * (deletable) lists the series' own label comes first.
 */
class SeriesLabelProvider @Inject constructor(private val translator: TranslationService) {

    suspend fun getSeriesLabel(asset: ShortSeriesVod, isDeletable: Boolean): String? {
        val genres = asset.genres?.mapNotNull { it.title ?: it.label?.let { key -> translator.translateKeyAsync(key) } }
            ?.filter { it.isNotBlank() }
            ?.joinToString(", ")
        val parts = listOfNotNull(
            asset.label?.takeIf { isDeletable && it.isNotBlank() },
            asset.year.takeIf { it > 0 }?.toString(),
            genres?.takeIf { it.isNotEmpty() }
        )
        return parts.joinToString(" | ").ifEmpty { null }
    }
}
