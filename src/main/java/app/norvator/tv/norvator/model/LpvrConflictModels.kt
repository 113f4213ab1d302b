/*
 * Gson models for a conflict response: a Conflict has an id and a list of alternative resolutions,
 * each resolution lists the usages it involves, and each usage names a purpose with free-form
 * params. The companion holds purpose name constants.
 */
package app.norvator.tv.norvator.model

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

@Suppress("RemoveRedundantQualifierName")
class LpvrConflictModels {
    //@formatter:off
    companion object {
        const val TUNING = "TUNING"
        const val RECORDING = "RECORDING"
        const val RECURRING_RECORDING = "RECURRING_RECORDING"
        const val FST_SCAN = "FST_SCAN"
        const val FST_VERSION_SCAN = "FST_VERSION_SCAN"
        const val DISEQC_AUTODETECTION = "DISEQC_AUTODETECTION"
        const val OTA_FW_CHECK = "OTA_FW_CHECK"
        const val OTA_FW_UPGRADE = "OTA_FW_UPGRADE"
        const val OTA_PORTAL_CHECK = "OTA_PORTAL_CHECK"
        const val OTA_PORTAL_UPGRADE = "OTA_PORTAL_UPGRADE"
        const val DVBS_TV = "DVBS_TV"
    }
    //@formatter:on

    inner class Usage {
        @SerializedName("purpose")
        var purpose = ""

        @SerializedName("params")
        var params = JsonObject()
    }

    inner class ConflictResolutions {
        @SerializedName("usages")
        var usages: List<Usage> = emptyList()
    }

    inner class Conflict {
        @SerializedName("id")
        var id = -1

        @SerializedName("resolutions")
        var conflictResolutions: List<ConflictResolutions> = emptyList()
    }
}
