package app.norvator.tv.norvator.model.reminder

import app.norvator.tv.norvator.model.program.Program

/**
 * A reminder of a program, known by its location id (programLocId); program is filled in once the
 * program has been loaded. programStartDate is epoch millis.
 */
data class Reminder(
    val id: String,
    val programLocId: String,
    val programStartDate: Long,
    val isScheduled: Boolean,
    var program: Program? = null,
)
