/*
 * Holds two integers, series and program, that Gson reads; each stays -1 when absent.
 */
package app.norvator.tv.norvator.model.recording

import com.google.gson.annotations.SerializedName

class NpvrIntsResponse {

    @SerializedName("series")
    var series = -1

    @SerializedName("program")
    var program = -1

}
