/*
 * Wraps the settings object of a reply, falling back to a default LpvrSettings when none is given.
 */
package app.norvator.tv.norvator.model.recording.lpvr

import com.google.gson.annotations.SerializedName

class LpvrSettingsResponse(@SerializedName("settings") val lpvrSettings: LpvrSettings = LpvrSettings()) : LpvrResponse()
