// Stand-in for the TelroFen SDK's ad events (see tv/zenmetor/telrofen/TelroFen.kt).
package tv.zenmetor.telrofen.ad

class AdManager {
    interface AdEventsListener {
        fun onAdBegin(position: Long, duration: Long, clickURL: String?, sequenceNumber: Int, totalNumber: Int)
        fun onAdBreakBegin(position: Long, duration: Long, totalNumber: Int)
        fun onAdBreakEnd()
        fun onAdEnd()
        fun onAdSkippable(offset: Long, limit: Long)
    }
}
