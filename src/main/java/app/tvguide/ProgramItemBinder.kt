/*
 * Lets the adapter bind any program row without knowing its concrete holder class.
 */
package app.tvguide

interface ProgramItemBinder {
    fun bind(item: SlotMachineGuideProgramItem)
}
