/*
 * Contract for an item reporting whether it is selected and whether it is enabled.
 */
package app.adapter.item

interface Selectable {
    val isSelected: Boolean
    val isEnabled: Boolean
}
