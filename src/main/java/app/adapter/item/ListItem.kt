/*
 * Wraps one adapter row's data with its view type, id, optional payload differ and highlight flag.
 */
package app.adapter.item

import android.os.Bundle

class ListItem<T>(
    val viewType: Int,
    val data: T,
    val id: Int = 0,
    val diffFinder: ((oldItem: T, newItem: T) -> Bundle)? = null,
    private val hasHighlight: Boolean = false
)
