package app.startup.priority

import android.app.Activity

/**
 * Single priority-ordered startup task.
 */
interface StartupTask {

    val phase: Phase
    val priority: Int

    fun isEnabled(): Boolean

    fun run(activity: Activity)

    /** Coarse execution group; its priority is added to the task's own priority. */
    enum class Phase(val priority: Int) {
        // Phases are 1000 apart, so task priorities from 0 to 999 keep phases from overlapping.
        CREATE(priority = 0),

        RESUME(priority = 1000),
    }
}
