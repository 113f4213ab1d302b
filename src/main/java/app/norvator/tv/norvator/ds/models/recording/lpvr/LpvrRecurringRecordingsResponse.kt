/*
 * Wraps the recordings listed under the "recurringRecordings" JSON key, with an empty list as the
 * constructor default.
 */
package app.norvator.tv.norvator.ds.models.recording.lpvr

import app.norvator.tv.norvator.model.recording.lpvr.LpvrResponse

import com.google.gson.annotations.SerializedName

class LpvrRecurringRecordingsResponse(@SerializedName("recurringRecordings")
                                      val recurringRecordings: List<LpvrRecurringRecording> = emptyList()) : LpvrResponse()
