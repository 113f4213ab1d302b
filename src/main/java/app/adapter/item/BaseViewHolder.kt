/*
 * Base RecyclerView holder that exposes its view's context and requires subclasses to bind one
 * typed item with an optional callback and payload bundles.
 */
package app.adapter.item

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class BaseViewHolder<in T, C>(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val context: Context get() = itemView.context
    abstract fun bind(itemData: T, callback: C?, payloads: List<Bundle>? = null)
}
