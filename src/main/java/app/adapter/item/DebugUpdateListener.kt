/*
 * Single-method contract with a parameterless update hook and no result.
 */
package app.adapter.item

interface DebugUpdateListener {
    fun update()
}
