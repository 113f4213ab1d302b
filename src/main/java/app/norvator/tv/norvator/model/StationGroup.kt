/*
 * Named group of station ids with per-group settings.
 */
package app.norvator.tv.norvator.model

data class StationGroup(val id: Int) {
    var name: String = ""
    var stations: List<Long> = ArrayList()
    var flagLimitRecommendationsToThisGroup: Int = 0
    /**
     * Both periods default to -1 until set.
     */
    var npvrExpirationTime = -1L
    var fastForwardDisabledPeriod = -1L

    /**
     * Only the value 1 enables the limit. Any other flag value, including 2, disables it.
     */
    fun shouldLimitRecommendationsToThisGroup() = flagLimitRecommendationsToThisGroup == 1

    /**
     * Linear scan, so cost grows with the number of stations.
     */
    fun hasStation(stationId: Long): Boolean {
        for (tmp in stations) {
            if (stationId == tmp)
                return true
        }
        return false
    }
}
