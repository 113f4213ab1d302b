/*
 * Contract for a row exposing a SeriesLabelProvider of actions and an editable flag.
 */
package app.adapter.item

import app.series.SeriesLabelProvider

interface ExpandableRow {
    val actions: SeriesLabelProvider
    val isEditable: Boolean
}
