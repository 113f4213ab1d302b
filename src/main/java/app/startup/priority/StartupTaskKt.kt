/*
 * Adds a task's phase weight to its own priority, so a RESUME task with priority 5 totals 1005.
 */
package app.startup.priority

val StartupTask.totalPriority: Int
    get() {
        val phaseWeight = phase.priority
        return phaseWeight + priority
    }
