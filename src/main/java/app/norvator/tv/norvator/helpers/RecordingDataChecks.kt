package app.norvator.tv.norvator.helpers

import app.norvator.tv.norvator.ds.providers.DataProvider

object RecordingDataChecks {

    /**
     * Whether single recordings are offered: the settings must enable recording.
     */
    @JvmStatic
    fun isRecordingAvailable(dp: DataProvider): Boolean = dp.getSettings().isRecordingEnabled
}
