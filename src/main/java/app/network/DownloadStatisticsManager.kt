package app.network

import app.norvator.tv.norvator.model.download_to_go.DownloadPlaybackReport
import app.norvator.tv.norvator.model.download_to_go.DownloadPlaybackSession
import app.norvator.tv.norvator.model.tvapi.SuccessResult
import app.prefs2.UserPreferences
import app.tvapi.TvApi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Reports offline playback sessions to the TV API (downloadplaybackstats). Sessions kept while
 * offline are sent by sendStatistics and dropped once the report succeeded.
 */
class DownloadStatisticsManager(
    private val tvApi: TvApi,
    private val sharedPrefs: UserPreferences,
    private val scope: CoroutineScope,
) {
    fun sendSessions(sessions: List<DownloadPlaybackSession>) {
        scope.launch { tvApi.reportDownloadPlayback(DownloadPlaybackReport(sessions)) }
    }

    fun sendStatistics() {
        val sessions = sharedPrefs.getDownloadSessions()
        if (sessions.isEmpty()) return
        scope.launch {
            if (tvApi.reportDownloadPlayback(DownloadPlaybackReport(sessions)) is SuccessResult) {
                sharedPrefs.clearDownloadSessions()
            }
        }
    }
}
