/*
 * Describes a recording's stop point: the StopMarker fields plus program, station ID and start
 * time, stored under short Gson keys.
 */
package app.norvator.tv.norvator.model.stopmarker

import app.norvator.tv.norvator.model.program.Program
import com.google.gson.annotations.SerializedName

data class RecordingStopMarker(@SerializedName("e") var program: Program? = null,
                               @SerializedName("sid") val stationId: Long = -1,// station ID

                               @SerializedName("st") val startTime: Long = -1,// program start time

                               @Transient var isReplay: Boolean = false) : StopMarker()
