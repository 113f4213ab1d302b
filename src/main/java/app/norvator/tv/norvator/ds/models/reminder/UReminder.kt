/*
 * Shared reminder constants and helpers: a broadcast action and its filter, a preference key, a
 * sort order, and lookups by program loc id.
 */
package app.norvator.tv.norvator.ds.models.reminder

import android.content.IntentFilter

import app.norvator.tv.norvator.model.program.Program
import app.norvator.tv.norvator.model.reminder.Reminder

import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

object UReminder {

    // id iba pre zobrazovanie v notifikacnej lize, jedna sa o konstantu, nie ID konkretneho reminderu
    @JvmField
    val REMINDER_ID = 0
    @JvmField
    val PREF_REMINDER_SET = "reminderSet"

    @JvmField
    val REMINDER_FILTER = "app.norvator.tv.online.Reminder"

    /**
     * The IntentFilter is created on first access and reused afterwards.
     */
    @JvmStatic
    val REMINDER_INTENT_FILTER by lazy { IntentFilter(REMINDER_FILTER) }

    //scheduled items first, then from the latest date to the earliest, items with the same date by id
    @JvmStatic
    val dateComparator = Comparator<Reminder> { u1, u2 ->
        when {
            // For example, a scheduled reminder sorts before an unscheduled one, whatever their
            // dates.
            u1.isScheduled && !u2.isScheduled -> -1
            !u1.isScheduled && u2.isScheduled -> 1
            // Among reminders with the same scheduled state, the later programStartDate comes
            // first.
            u1.programStartDate > u2.programStartDate -> -1
            u1.programStartDate < u2.programStartDate -> 1
            else -> u1.id.compareTo(u2.id)
        }
    }

    @JvmStatic
    fun getProgramLocIdList(reminders: List<Reminder>?): String = reminders?.takeIf { it.isNotEmpty() }?.run {
        StringBuilder().apply {
            this@run.filter { it.program == null }
                    .forEach {
                        append(it.programLocId)
                        append(',')
                    }

            // Removes the trailing comma. The check is needed because nothing is appended when
            // every reminder has a program.
            if (isNotEmpty()) {
                deleteCharAt(length - 1)
            }
        }.toString()
    } ?: ""

    @JvmStatic
    fun getReminderForProgram(model: List<Reminder>, locId: String): Reminder? = model.firstOrNull { it.programLocId == locId }

    @JvmStatic
    fun hasReminder(reminders: List<Reminder>?, program: Program): Boolean {
        val locId = program.locId
        // A null list returns false.
        return reminders?.any { locId == it.programLocId } ?: false
    }

}
