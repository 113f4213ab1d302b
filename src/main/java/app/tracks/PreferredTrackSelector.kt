/*
 * Chooses track groups from a fixed order of language preferences: the user's explicit pick, then
 * the app locale's language, then a stored list of preferred languages. selectTrackGroup applies
 * that order directly. selectTextTrackGroup first decides whether subtitles are needed at all and
 * drops a text group whose language matches the audio.
 */
package app.tracks

import app.language.ISO3LanguageOrNull
import app.language.unifyLanguageISO3
import app.player.tracks.ISO3LanguageOrDefault
import app.prefs2.UserPreferences
import com.google.android.exoplayer2.Tracks
import kotlinx.coroutines.flow.StateFlow
import java.util.Locale

class PreferredTrackSelector(
    private val appLocale: StateFlow<Locale>,
    private val sharedPrefs: UserPreferences,
) {

    private fun selectPreferredGroup(
        trackGroups: List<Tracks.Group>,
        userSetLanguage: Pair<String, Tracks.Group>?,
        otherPreferredISO3Languages: List<String>? = null
    ): Tracks.Group? {
        // Try user preferred language first
        val userPreferredISO3 = userSetLanguage
            ?.first
            ?.ISO3LanguageOrNull()
        // Tries, in order: a group matching the user-set language code, the user-set group itself,
        // the app-locale language, then the first match from otherPreferredISO3Languages. Returns
        // null when none of these matches.
        val group = userPreferredISO3?.let { iso3lang ->
            trackGroups.findGroupByLanguage(iso3lang)
        } ?: userSetLanguage?.second
        // Then fall back to the app language and the other preferred languages
        ?: trackGroups.findGroupByLanguage(getAppLanguageIso3())
        ?: otherPreferredISO3Languages?.let { iso3langs ->
            trackGroups.findGroupByLanguages(iso3langs)
        }
        return group
    }

    private fun getAppLanguageIso3(): String {
        return appLocale.value.isO3Language.unifyLanguageISO3()
    }

    fun selectTrackGroup(
        trackGroups: List<Tracks.Group>,
        userSetLanguage: Pair<String, Tracks.Group>?,
    ): Tracks.Group? {
        return selectPreferredGroup(
            trackGroups = trackGroups,
            userSetLanguage = userSetLanguage,
            otherPreferredISO3Languages = sharedPrefs.getPreferredIso3Languages()
        )
    }

    fun selectTextTrackGroup(
        audioLanguage: String?,
        textGroups: List<Tracks.Group>,
        userSetLanguage: Pair<String, Tracks.Group>?
    ): Tracks.Group? {
        return if (textGroups.isEmpty()) {
            null
        } else {
            // Returns the user-set group, or null if there is none, when the audio already matches
            // the user pick or the app language, or when subtitles are disabled. For example, a
            // null audio language with no user pick compares null to null and yields null.
            if (audioLanguage == userSetLanguage?.first ||
                audioLanguage == getAppLanguageIso3() ||
                userSetLanguage?.first == "sg.ui.action.disabled"
            ) {
                userSetLanguage?.second
            } else {
                val group = selectPreferredGroup(
                    trackGroups = textGroups,
                    userSetLanguage = userSetLanguage
                )
                val format = try {
                    group?.mediaTrackGroup?.getFormat(0)
                } catch (e: Exception) {
                    // Reading the format can fail; treat the language as unknown then
                    e.printStackTrace()
                    null
                }
                val textLang = format?.ISO3LanguageOrDefault()

                // Example: with audio "nld", an "eng" group is kept and an "nld" group is dropped.
                // If reading the format failed, textLang is null and the group is kept for any
                // non-null audio language.
                group.takeIf { textLang != audioLanguage }
            }
        }
    }

}
