package app.norvator.tv.norvator.model.recording.lpvr

import com.google.gson.annotations.SerializedName

/** Base of the legacy LPVR answers, which LpvrDeserializer fills. */
abstract class LpvrResponse {
    /** False when the answer failed, or was no JSON object at all. */
    @SerializedName("success")
    var success: Boolean = true

    /** The server's error, e.g. "timeout"; null when there is none. */
    @SerializedName("error")
    var error: String? = null
}
