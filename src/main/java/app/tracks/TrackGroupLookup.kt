/*
 * Finds track groups by the language of each group's first format, normalised with
 * unifyLanguageISO3.
 */
package app.tracks

import app.language.unifyLanguageISO3
import app.player.tracks.ISO3LanguageOrDefault
import com.google.android.exoplayer2.Tracks

fun List<Tracks.Group>.findGroupByLanguage(
    ISO3Language: String
): Tracks.Group? {
    return find { trackGroup ->
        trackGroup.mediaTrackGroup
            .getFormat(0)
            .ISO3LanguageOrDefault() == ISO3Language.unifyLanguageISO3()
    }
}

fun List<Tracks.Group>.findGroupByLanguages(
    ISO3Languages: List<String>
): Tracks.Group? {
    // The order of the language list sets priority: the first language with any match wins,
    // whatever the group order.
    return ISO3Languages
        .firstNotNullOfOrNull { iso3Language ->
            findGroupByLanguage(iso3Language)
        }
}
