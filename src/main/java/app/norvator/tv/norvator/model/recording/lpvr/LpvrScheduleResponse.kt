/*
 * Carries the reply to a schedule request; conflict stays null unless the JSON holds a "conflict"
 * object.
 */
package app.norvator.tv.norvator.model.recording.lpvr

import app.norvator.tv.norvator.model.LpvrConflictModels
import com.google.gson.annotations.SerializedName

class LpvrScheduleResponse(@SerializedName("conflict") val conflict: LpvrConflictModels.Conflict? = null) : LpvrResponse()
