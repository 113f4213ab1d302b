/*
 * Repeat schedules for recordings. Gson reads and writes each constant by its SerializedName
 * string rather than its Kotlin name.
 */
package app.components

import com.google.gson.annotations.SerializedName

enum class RepeatType {
    @SerializedName("weekly")
    WEEKLY,
    @SerializedName("day_mon_fri")
    DAY_MON_FRI,
    @SerializedName("day")
    DAILY,
    @SerializedName("series")
    SERIES,
    @SerializedName("single")
    SINGLE
}
