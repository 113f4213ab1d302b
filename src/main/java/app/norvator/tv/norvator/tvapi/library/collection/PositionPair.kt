package app.norvator.tv.norvator.tvapi.library.collection

import app.adapter.item.ListItem

/**
 * The place of the item at [position] among the items of [viewType]: (its index among them, how
 * many there are). Rows style their first, middle and last items from it.
 */
fun getPositionPair(items: List<ListItem<*>>, viewType: Int, position: Int): Pair<Int, Int> {
    val index = items.take(position).count { it.viewType == viewType }
    val total = items.count { it.viewType == viewType }
    return Pair(index, total)
}
