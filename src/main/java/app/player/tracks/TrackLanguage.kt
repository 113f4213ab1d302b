/*
 * Gets a language code for a format or track group by converting it with ISO3LanguageOrNull,
 * falling back to the raw language, then mapping it through LanguageCodes where an entry exists.
 */
package app.player.tracks

import app.language.LanguageCodes
import app.language.ISO3LanguageOrNull
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.Tracks

fun Format.ISO3LanguageOrDefault(): String? {
    val rawIso3 = this.language?.let { it.ISO3LanguageOrNull() } ?: this.language
    return LanguageCodes.getLanguageCodesMap()[rawIso3] ?: rawIso3
}

/**
 * Only the group's first format is consulted.
 */
fun Tracks.Group.getTrackIso3Language(): String? =
    this.mediaTrackGroup.getFormat(0).ISO3LanguageOrDefault()
