/*
 * Formats program and recording data for display. Cover URLs get a size path segment inserted
 * before the file name, with the channel icon as fallback for empty covers or future programs.
 * Recordings map to label string resources, with 0 meaning no label, and recurrence codes and
 * season/episode numbers become short text.
 */
package app.norvator.tv.norvator.ds.models.program

import android.content.Context
import android.text.TextUtils

import app.norvator.tv.norvator.ds.models.recording.URecording
import app.norvator.tv.norvator.model.StationGroup
import app.norvator.tv.norvator.model.program.Program
import app.norvator.tv.norvator.model.recording.Recording
import app.norvator.tv.norvator.model.recording.RecordingsContainer
import app.norvator.tv.norvator.model.recording.lpvr.LpvrRecording

import nl.wellaria.vlaanderen.R

object UViewProgram {

    // Inserts the resolution as a path segment before the file name
    private fun addResolutionToCover(cover: String, resolution: String): String {
        var newCover: String = ""
        cover.let {
            // Without a slash, or with a trailing one, there is no file name to place the size
            // before, so an empty string is returned.
            if (!it.contains("/") || it.endsWith("/")) {
                return ""
            }
            // For example, "img/abc.jpg" with "260x145" gives "img/260x145/abc.jpg".
            newCover = StringBuilder(it).insert(cover.lastIndexOf("/") + 1, "$resolution/").toString()
        }

        return newCover
    }

    @JvmStatic
    fun getProgramCover(cover: String?, usePortrait: Boolean) : String? {
        if (cover == null) {
            return null
        }

        return addResolutionToCover(cover, if(usePortrait) "208x308" else "260x145")
    }

    @JvmStatic
    fun getProgramCoverOrChannelIconIfFutureProgram(program: Program, channelIconUrl:String) = if (System.currentTimeMillis() < program.startTime) channelIconUrl else getProgramCoverWithFallBacks(program.cover, channelIconUrl)

    @JvmStatic
    fun getProgramCoverWithFallBacks(cover:String, channelIconUrl:String) : String {
        if (cover.isEmpty()) {
             return channelIconUrl
        }

        return addResolutionToCover(cover, "260x145")
    }

    @JvmStatic
    fun getProgramHeroCover(cover: String) : String = addResolutionToCover(cover, "447x251")


    @JvmStatic
    fun getRecordingLabel(recording: Recording, stationGroups: List<StationGroup>, endOverlapInMs: Long, recordingsContainer: RecordingsContainer): Int {
        // Order decides the label: a recording whose end plus the overlap is still ahead counts as
        // scheduled, even if it would also be a last chance.
        return when {
            recording.endTime + endOverlapInMs > System.currentTimeMillis() -> R.string.scheduled
            UProgram.isLastChance(recording, stationGroups, recordingsContainer) -> R.string.old_movie_text
            !URecording.isWatched(recording) -> R.string.unwatched
            else -> 0
        }
    }

    @JvmStatic
    fun getRecordingLabel(lpvrRecording: LpvrRecording): Int {
        return when {
            // Unlike the other overload, no end overlap is added and equality with the current
            // time still counts as scheduled.
            lpvrRecording.endTime >= System.currentTimeMillis() -> R.string.scheduled
            !lpvrRecording.isWatched -> R.string.unwatched
            else -> 0
        }
    }

    @JvmStatic
    fun getRecurringRecordingsIntervalAsString(context: Context, interval: String): String? {
        // Any unrecognised interval code yields null.
        return when(interval) {
            "DAY_MON_FRI" -> context.getString(R.string.lpvr_mon_to_fri)
            "DAY" -> context.getString(R.string.lpvr_daily)
            "WEEK" -> context.getString(R.string.lpvr_weekly)
            else -> null
        }
    }

    @JvmStatic
    fun getSeasonAndEpisodeLabel(seasonNumber: Int, episodeNumber: Int, context: Context): String {
        val res = StringBuilder()
        // Non-positive numbers are left out: season 2, episode 5 gives season_short + "2:" +
        // episode_short + "5", episode 0 gives only the season part, and both zero give an empty
        // string.
        if(seasonNumber > 0) {
            res.append("${context.getString(R.string.season_short)}${seasonNumber}")
            if(episodeNumber > 0) res.append(":")
        }
        if(episodeNumber > 0)
            res.append("${context.getString(R.string.episode_short)}$episodeNumber")
        return res.toString()
    }

    @JvmStatic
    fun getSeasonAndEpisodeLabel(seasonNumber:String?, episodeNumber:String?, context: Context): String? {
        // When a season is given, both values must parse; a parse failure returns null without
        // trying the episode-only form below.
        if(seasonNumber != null && episodeNumber != null && seasonNumber.isNotEmpty()) {
            try {
                return getSeasonAndEpisodeLabel(seasonNumber.toInt(), episodeNumber.toInt(), context)
            } catch (e: NumberFormatException) {
                // non-numeric season or episode gives no label
            }
            return null
        }
        // Reached with no season, or an empty season alongside a null episode; the episode must be
        // non-blank digits greater than zero, e.g. "3" gives episode_short + "3".
        if(episodeNumber != null && !episodeNumber.isBlank() && TextUtils.isDigitsOnly(episodeNumber) && episodeNumber.toInt() > 0)
            return "${context.getString(R.string.episode_short)}$episodeNumber"
        return null
    }
}
