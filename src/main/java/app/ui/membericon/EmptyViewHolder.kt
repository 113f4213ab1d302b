/*
 * View holder wrapping a bare View made from the parent's context.
 */
package app.ui.membericon

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

class EmptyViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(View(parent.context))
