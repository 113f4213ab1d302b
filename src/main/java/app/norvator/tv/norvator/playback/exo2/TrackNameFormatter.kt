/*
 * Builds the on-screen names of ExoPlayer audio, video and text tracks. The player calls
 * getTrackName, which delegates to getTrackLabel. That method first works out the track type, then
 * combines the matching language, channel, bitrate or resolution parts into one string. The
 * showQuality flag decides whether technical details appear. The preferred locale and translation
 * service are filled in through dependency injection when the object is constructed, and language
 * names are rendered in that locale.
 */
package app.norvator.tv.norvator.playback.exo2

import android.content.res.Resources
import android.text.TextUtils
import app.norvator.tv.norvator.ExApplication
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.ui.TrackNameProvider
import com.google.android.exoplayer2.util.MimeTypes
import javax.inject.Inject
import kotlinx.coroutines.flow.StateFlow
import app.language.asLocale
import nl.wellaria.vlaanderen.R
import app.di3.TranslationService
import java.util.Locale

/**
 * [TrackNameProvider] building track labels from language, channel layout, bitrate and resolution.
 */
class TrackNameFormatter(
    private val resources: Resources,
    private val showQuality: Boolean
) : TrackNameProvider {

    /**
     * Read on every call, so a change of the preferred locale changes later language names without
     * recreating the formatter.
     */
    @Inject
    lateinit var preferredLocale: StateFlow<Locale>

    @Inject
    lateinit var translator: TranslationService

    init {
        // Runs during construction, so both lateinit fields are set before any label method can
        // touch them.
        ExApplication.appComponent().inject(this)
    }

    private fun getChannelDescription(format: Format): String {
        val channelCount = format.channelCount
        // Unknown or non-positive counts give an empty part, which joinNonEmpty then drops from
        // the label.
        return if (channelCount == -1 || channelCount < 1) {
            ""
        } else when (channelCount) {
            1 -> resources.getString(R.string.exo_track_mono)
            2 -> resources.getString(R.string.exo_track_stereo)
            // Counts 6 and 7 both show as 5.1. Counts 3 to 5 and anything above 8 fall to the
            // generic surround label.
            6, 7 -> resources.getString(R.string.exo_track_surround_5_point_1)
            8 -> resources.getString(R.string.exo_track_surround_7_point_1)
            else -> resources.getString(R.string.exo_track_surround)
        }
    }

    private fun getBitrateDescription(format: Format): String {
        val bitrate = format.bitrate
        // Locale.US keeps the decimal point fixed whatever the device language, so 2500000 becomes
        // "2.5Mbit".
        return if (bitrate == -1) "" else String.format(Locale.US, "%.1fMbit", bitrate.toFloat() / 1_000_000)
    }

    private fun getLanguageLabel(format: Format): String {
        return formatLanguage(format.language)
    }

    private fun getDisplayLanguage(value: String?): String {
        val locale = value?.asLocale()
        // Empty when asLocale yields null, so an unreadable code adds nothing to the label.
        return locale?.getDisplayLanguage(preferredLocale.value) ?: ""
    }

    fun formatLanguage(language: String?): String {
        // Null or blank codes give an empty part, and the caller turns that into the unknown-track
        // text.
        if (language.isNullOrBlank()) return ""
        // Special ISO 639 codes are translated; a missing translation falls back to the display language
        when (language.replace("""\s""".toRegex(), "")) {
            "und" -> translator.translate("sg.ui.iso.und")?.let { return it }
            "mis" -> translator.translate("sg.ui.iso.mis")?.let { return it }
            "qaa" -> translator.translate("sg.ui.iso.qaa")?.let { return it }
            "mul" -> translator.translate("sg.ui.iso.mul")?.let { return it }
        }
        // Reached for ordinary codes, or when a special code has no translation; it receives the
        // value as given, not the whitespace-stripped form.
        return getDisplayLanguage(language)
    }

    private fun getResolutionLabel(format: Format): String {
        // Both dimensions must be known, but only the height is shown, e.g. 1920x1080 becomes
        // "1080p".
        return if (format.width == -1 || format.height == -1) "" else format.height.toString() + "p"
    }

    override fun getTrackName(format: Format): String = getTrackLabel(format)

    fun getLanguageOrUnknown(format: Format?): String {
        // Returns a code, not a display name, and prefers the asLocale result's language over the
        // raw tag. A null format or missing language gives the unknown-track text.
        return format?.language?.asLocale()?.language ?: format?.language ?: resources.getString(R.string.exo_track_unknown)
    }

    fun getTrackLabel(format: Format?): String {
        val trackName = format?.let {
            val trackType = it.getTrackType()
            var trackName = when (trackType) {
                // With showQuality off, a video track shows its bitrate instead of its resolution.
                C.TRACK_TYPE_VIDEO -> if (showQuality) getResolutionLabel(it) else getBitrateDescription(it)
                C.TRACK_TYPE_AUDIO -> {
                    // An English stereo track at 2.5 Mbit with showQuality on joins three parts.
                    // With it off, only the language remains.
                    joinNonEmpty(
                        getLanguageLabel(it), if (showQuality) getChannelDescription(it) else "",
                        if (showQuality) getBitrateDescription(it) else ""
                    )
                }
                else -> getLanguageLabel(it)
            }
            if (trackName.isEmpty()) {
                // Text and unknown-type tracks without a language end up here.
                trackName = resources.getString(R.string.exo_track_unknown)
            }
            trackName
        }
        return trackName ?: resources.getString(R.string.exo_track_unknown)
    }

    private fun joinNonEmpty(vararg items: String): String {
        var result = ""
        items.forEach {
            if (it.isNotEmpty()) {
                result = if (TextUtils.isEmpty(result)) {
                    it
                } else {
                    // Nests the list-format resource, so the second join wraps the first joined
                    // result together with the next part.
                    resources.getString(R.string.exo_item_list, result, it)
                }
            }
        }
        return result
    }

    private fun Format.getTrackType(): Int {
        // If the MIME type gives no answer, the type is guessed from codecs, then from dimensions,
        // then from audio properties. A null MIME type means an unknown type, which labels by
        // language only.
        return sampleMimeType?.let { mimeType ->
            MimeTypes.getTrackType(mimeType).takeIf { it != C.TRACK_TYPE_UNKNOWN }
                ?: run {
                    val codecs = codecs
                    when {
                        MimeTypes.getVideoMediaMimeType(codecs) != null -> C.TRACK_TYPE_VIDEO
                        MimeTypes.getAudioMediaMimeType(codecs) != null -> C.TRACK_TYPE_AUDIO
                        width != Format.NO_VALUE || height != Format.NO_VALUE -> C.TRACK_TYPE_VIDEO
                        channelCount != Format.NO_VALUE || sampleRate != Format.NO_VALUE -> C.TRACK_TYPE_AUDIO
                        else -> C.TRACK_TYPE_UNKNOWN
                    }
                }
        } ?: C.TRACK_TYPE_UNKNOWN
    }
}
