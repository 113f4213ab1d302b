/*
 * Combines Unlockable's unlock with a run method every implementer must provide.
 */
package responses

interface Task2 : Unlockable {
    fun run()
}
