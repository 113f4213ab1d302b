/*
 * Drives a guide view's program list for one channel. Both entry points clear the view and then
 * work in a coroutine on the given scope. loadPrograms also fetches EPG data for the guide range
 * of the selected date before checking whether the channel has programs for that range, then shows
 * them or leaves the view loading.
 */
package app.tvguide

import app.norvator.tv.norvator.model.channel.BouquetChannelModel
import app.norvator.tv.norvator.model.tvapi.TimeRange
import app.norvator.tv.norvator.msq.MsqEPGController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class EpgPresenter(
    private val view: GuideCallbacks,
    private val msqEPGController: MsqEPGController,
    private val scope: CoroutineScope
) {

    fun requestPrograms(channel: BouquetChannelModel, selectedDate: Long, timeRange: TimeRange) {
        view.clearPrograms()
        scope.launch {
            showPrograms(channel, selectedDate, timeRange)
        }
    }

    fun showPrograms(channel: BouquetChannelModel, timestamp: Long, timeRange: TimeRange) {
        view.showError()
        // A null or empty entry for the range counts as not yet available, so the view is put into
        // a loading state and no programs are shown.
        val availableRanges = channel.programs[timeRange]
        if (availableRanges.isNullOrEmpty()) {
            view.showLoading()
            return
        }

        view.showPrograms(channel, timestamp)
        view.hideLoading()
    }

    open fun loadPrograms(channel: BouquetChannelModel, selectedDate: Long, timestamp: Long) {
        view.clearPrograms()
        view.hideLoading()
        scope.launch {
            // The range comes from selectedDate, while timestamp is only passed on to the view.
            val timeRange = TimeRange.tvGuideRange(selectedDate)
            msqEPGController.fetchEpg(listOf(channel), timeRange = timeRange)
            // This runs only after fetchEpg has returned, inside the same coroutine.
            showPrograms(channel, timestamp, timeRange)
        }
    }
}
