package app.norvator.tv.norvator.ds.models.program

import app.norvator.tv.norvator.ds.models.channel.UChannel
import app.norvator.tv.norvator.model.StationGroup
import app.norvator.tv.norvator.model.program.Program
import app.norvator.tv.norvator.model.recording.Recording
import app.norvator.tv.norvator.model.recording.RecordingsContainer
import app.norvator.tv.norvator.model.recording.SeriesRecording
import app.norvator.tv.norvator.model.recording.lpvr.LpvrRecording

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.TimeUnit

object UProgram {

    /** The clock time of a program, e.g. "20:15". */
    @JvmField
    val TIME_FORMAT = SimpleDateFormat("HH:mm", Locale.getDefault())

    /** A recording is in its last chance during the last day before it expires. */
    private val LAST_CHANCE_PERIOD = TimeUnit.DAYS.toMillis(1)

    /**
     * A location id packs the station and the broadcast window: the (lang) station id, the start
     * and the end in seconds, joined by '_', e.g. "12_1500000000_1500003600". A missing or
     * non-numeric part gives -1, like an unset Program field.
     */
    private fun crackLocId(locId: String, index: Int): Long =
        locId.split('_').getOrNull(index)?.trim()?.toLongOrNull() ?: -1L

    /** The start in milliseconds, or -1. */
    @JvmStatic
    fun crackLocIdForStartTime(locId: String): Long = crackLocId(locId, 1).let { if (it < 0) -1L else TimeUnit.SECONDS.toMillis(it) }

    /** The end in milliseconds, or -1. */
    @JvmStatic
    fun crackLocIdForEndTime(locId: String): Long = crackLocId(locId, 2).let { if (it < 0) -1L else TimeUnit.SECONDS.toMillis(it) }

    @JvmStatic
    fun crackLocIdForStationId(locId: String): Long = crackLocId(locId, 0)

    /**
     * Same station (packed and plain ids compare alike) and the same start time.
     */
    @JvmStatic
    fun isProgramForThatRecording(program: Program, recording: Recording): Boolean =
        program.startTime == recording.startTime &&
                UChannel.stationIdFromLangStationId(program.stationId) == UChannel.stationIdFromLangStationId(recording.langStationId)

    /**
     * An LPVR recording names its channel by title: the recording must be of channelName and
     * start when the program starts.
     */
    @JvmStatic
    fun isProgramForThatLpvr(program: Program, recording: LpvrRecording, channelName: String): Boolean =
        recording.channelTitle == channelName && program.startTime == recording.startTime

    /** A null list means no recordings. */
    @JvmStatic
    fun isRecorded(program: Program, recordings: List<Recording>?): Boolean =
        recordings?.any { isProgramForThatRecording(program, it) } ?: false

    /** A program of no series (seriesId -1) is never series-recorded. */
    @JvmStatic
    fun isSeriesRecorded(program: Program, seriesRecordings: List<SeriesRecording>?): Boolean =
        program.seriesId != -1 && (seriesRecordings?.any { it.id == program.seriesId } ?: false)

    /**
     * A recording expires its station group's NPVR expiration time (in milliseconds) after its
     * end, or, when no group of its station sets one, the container's expiration time. It is in
     * its last chance when it has not expired yet and expires within a day. No expiration time
     * means no last chance.
     */
    @JvmStatic
    fun isLastChance(recording: Recording, stationGroups: List<StationGroup>, recordingsContainer: RecordingsContainer): Boolean {
        val stationId = UChannel.stationIdFromLangStationId(recording.langStationId).toLong()
        val groupExpiration = stationGroups.firstOrNull { it.hasStation(stationId) }?.npvrExpirationTime ?: -1L
        val expiration = if (groupExpiration > 0) groupExpiration else recordingsContainer.expirationTimeInMilliseconds
        if (expiration <= 0) return false
        val expiresAt = recording.endTime + expiration
        val now = System.currentTimeMillis()
        return now < expiresAt && expiresAt - now <= LAST_CHANCE_PERIOD
    }
}
