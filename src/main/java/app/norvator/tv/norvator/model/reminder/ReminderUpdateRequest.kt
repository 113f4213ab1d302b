package app.norvator.tv.norvator.model.reminder

import com.google.gson.annotations.SerializedName

/** Deletes the reminders with these ids. */
data class ReminderUpdateRequest(
    @SerializedName("reminders") val reminders: List<String>
)
