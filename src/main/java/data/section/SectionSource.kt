/*
 * Describes a section by its items, its size and whether it is selectable.
 */
package data.section

interface SectionSource {
    val size: Int
    val isSelectable: Boolean
    val items: List<SectionItem>
}
