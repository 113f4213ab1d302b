/*
 * Keeps the audio and text track groups of the current media, turns them into ShortMediaTrack
 * entries, and pushes choices to the DefaultTrackSelector as per-type overrides. setTracks returns
 * early while the list is non-empty, so reset must run before new media is loaded. After building
 * the list, setTracks asks PreferredTrackSelector for preferred groups, passing the languages the
 * user last picked. selectTrack applies user choices and records their language; reset keeps those
 * languages, so they carry over to later media. getSelectedTrackIds maps the remembered groups
 * back to the ids used in the list.
 */
package app.player.tracks

import app.player.tracks.ShortMediaTrack.MediaTrackType
import app.player.tracks.ShortMediaTrack.MediaTrackType.AUDIO
import app.player.tracks.ShortMediaTrack.MediaTrackType.TEXT
import app.norvator.tv.norvator.playback.exo2.TrackNameFormatter
import app.tracks.PreferredTrackSelector
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.Tracks
import com.google.android.exoplayer2.source.TrackGroup
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelectionOverride

class TrackSelectionManager(
    private val trackNameProvider: TrackNameFormatter,
    private val trackHelper: PreferredTrackSelector,
    private val trackSelector: DefaultTrackSelector,
) {

    companion object {
        private const val INDEX_UNSET = -1
    }

    private var selectedAudioTracks: Tracks.Group? = null

    private var selectedTextTracks: Tracks.Group? = null

    /**
     * Holds the ISO3 language of the last user-picked audio group (empty when the format has
     * none), paired with that group. It is fed to PreferredTrackSelector on every setTracks and
     * survives reset.
     */
    private var userSetAudioLang: Pair<String, Tracks.Group>? = null

    private var userSetTextLang: Pair<String, Tracks.Group>? = null


    /**
     * Audio entries come first, then text entries. A non-empty list marks that setTracks has
     * already run for the current media.
     */
    private var trackList: ArrayList<ShortMediaTrack> = arrayListOf()
    private var audioTracks: List<Tracks.Group> = emptyList()
    private var textTracks: List<Tracks.Group> = emptyList()

    private fun clearTextSelection(clearUserSetTextLang: Boolean) {
        selectedTextTracks = null
        if (clearUserSetTextLang) userSetTextLang = null
        // Removes every text-type override from the selector parameters, leaving any audio
        // override in place.
        trackSelector.parameters =
            trackSelector.buildUponParameters().clearOverridesOfType(C.TRACK_TYPE_TEXT).build()
    }

    private fun addTrackItems(
        tracks: List<Tracks.Group>,
        trackType: MediaTrackType
    ) {
        tracks.forEachIndexed { index, trackGroup ->
            val format = trackGroup.mediaTrackGroup.getFormat(0)
            trackList.add(
                ShortMediaTrack(
                    id = buildTrackId(index, trackType),
                    language = trackNameProvider.getTrackLabel(format),
                    languageCode = trackNameProvider.getLanguageOrUnknown(format),
                    type = trackType,
                    track = trackGroup
                )
            )
        }
    }

    private fun rebuildTrackList(
        audioTracks: List<Tracks.Group>,
        textTracks: List<Tracks.Group>
    ) {
        // The list is cleared before refilling, so entries from an earlier call are never
        // duplicated.
        trackList.clear()
        addTrackItems(audioTracks, AUDIO)
        addTrackItems(textTracks, TEXT)
    }

    private fun buildTrackId(groupIndex: Int, trackType: MediaTrackType): String =
        "$groupIndex${trackType.type}"

    private fun getAudioIndex(audioIndex: Tracks.Group?): Int? {
        return indexOfTrack(audioIndex, audioTracks)
    }


    private fun getTextIndex(textIndex: Tracks.Group?): Int? {
        return indexOfTrack(textIndex, textTracks)
    }

    /**
     * Groups are matched by TrackGroup id, not by reference, so a group from a newer Tracks
     * snapshot with the same id still resolves. A miss from indexOfFirst gives -1, which the
     * INDEX_UNSET check turns into null; index 0 is returned as 0.
     */
    private fun indexOfTrack(
        group: Tracks.Group?,
        tracks: List<Tracks.Group>
    ): Int? {
        val index = tracks.indexOfFirst {
            it.mediaTrackGroup.id == group?.mediaTrackGroup?.id
        }
        return if (index > INDEX_UNSET) index else null
    }

    private fun applyPreferredTracks(
        preferredAudioTrack: Tracks.Group?,
        preferredTextTrack: Tracks.Group?,
        textTracks: List<Tracks.Group>
    ) {
        // Audio is changed only when a preference exists. Text always passes through
        // selectTextTrack, so a null preference clears the text override.
        preferredAudioTrack?.let { selectAudioTrack(it, fromUser = false) }
        selectTextTrack(preferredTextTrack, textTracks, fromUser = false)
    }

    /**
     * With fromUser false, as in applyPreferredTracks, the remembered user language is left
     * untouched.
     */
    private fun selectAudioTrack(audioTrack: Tracks.Group, fromUser: Boolean = true) {
        if (fromUser) {
            val format = audioTrack.mediaTrackGroup.getFormat(0)
            userSetAudioLang = format.ISO3LanguageOrDefault().orEmpty() to audioTrack
        }
        applyTrackOverride(audioTrack.mediaTrackGroup)
        selectedAudioTracks = audioTrack
    }

    private fun selectTextTrack(
        textTrack: Tracks.Group?,
        textTracks: List<Tracks.Group>,
        fromUser: Boolean = true
    ) {
        if (textTrack != null) {
            if (fromUser) {
                val format = textTrack.mediaTrackGroup.getFormat(0)
                userSetTextLang = format.ISO3LanguageOrDefault().orEmpty() to textTrack
            }
            applyTrackOverride(textTrack.mediaTrackGroup)
            selectedTextTracks = textTrack
        } else {
            // No text track chosen: subtitles are switched off
            clearTextSelection(clearUserSetTextLang = textTracks.isNotEmpty())
        }
    }

    /**
     * Overrides track 0 of the group; setOverrideForType replaces any earlier override of the same
     * track type.
     */
    private fun applyTrackOverride(newSelectedTrack: TrackGroup) {
        trackSelector.apply {
            parameters = buildUponParameters().setOverrideForType(
                TrackSelectionOverride(
                    newSelectedTrack, /* trackIndex= */ 0
                )
            ).build()
        }
    }

    /**
     * Clears per-media state so setTracks can run again. The user-picked languages and the
     * selector's overrides are kept.
     */
    fun reset() {
        trackList = arrayListOf()
        audioTracks = emptyList()
        textTracks = emptyList()
        selectedAudioTracks = null
        selectedTextTracks = null
    }

    /**
     * Audio id first, then text id, in the same format as the list entries. A remembered group
     * absent from the current lists yields no id.
     */
    fun getSelectedTrackIds(): List<String> {
        val ids = arrayListOf<String>()
        selectedAudioTracks?.let { getAudioIndex(it)?.let { index -> ids.add(buildTrackId(index, AUDIO)) } }
        selectedTextTracks?.let { getTextIndex(it)?.let { index -> ids.add(buildTrackId(index, TEXT)) } }
        return ids
    }

    fun getTrackSelector(): DefaultTrackSelector = trackSelector

    fun getTrackList(): List<ShortMediaTrack> = trackList

    fun setTracks(
        audioTracks: List<Tracks.Group>,
        textTracks: List<Tracks.Group>
    ) {
        // Later calls for the same media are ignored until reset empties the list.
        if (trackList.isNotEmpty()) return
        this.audioTracks = audioTracks
        this.textTracks = textTracks
        rebuildTrackList(audioTracks, textTracks)

        // The chosen audio group's ISO3 language is handed to the text preference, so subtitle
        // choice can depend on the audio language.
        val preferredAudioTrack = trackHelper.selectTrackGroup(audioTracks, userSetAudioLang)
        val preferredAudioIso = preferredAudioTrack?.getTrackIso3Language()
        val preferredTextTrack = trackHelper.selectTextTrackGroup(
            preferredAudioIso,
            textTracks,
            userSetTextLang
        )
        applyPreferredTracks(preferredAudioTrack, preferredTextTrack, textTracks)
    }

    fun selectTrack(shortTrack: ShortMediaTrack?) {
        // A null entry turns subtitles off. An audio entry without a group is ignored, and any
        // other type does nothing.
        when (shortTrack?.type) {
            AUDIO -> shortTrack.track?.let { selectAudioTrack(it) }
            TEXT -> selectTextTrack(shortTrack.track, textTracks)
            null -> selectTextTrack(null, textTracks)
            else -> {}
        }
    }

    /**
     * Only records the groups and applies no override. A null argument keeps that type's previous
     * selection.
     */
    fun setSelectedTracks(
        audioTrack: Tracks.Group?,
        textTrack: Tracks.Group?
    ) {
        if (audioTrack != null) selectedAudioTracks = audioTrack
        if (textTrack != null) selectedTextTracks = textTrack
    }

    /**
     * A single audio track offers no choice, but any text track does, since subtitles can also be
     * switched off.
     */
    fun hasSelectableTracks(): Boolean = audioTracks.size > 1 || textTracks.isNotEmpty()
}
