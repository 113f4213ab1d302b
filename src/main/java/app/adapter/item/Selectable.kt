package app.adapter.item

interface Selectable {
    /**
     * Selection and enabled state are reported separately.
     */
    fun isSelected(): Boolean
    fun isEnabled(): Boolean
}
