/*
 * Sets RecyclerView item offsets from a set of paddings and picks the rule by layout manager.
 * getItemOffsets works out whether the item is first or last in the adapter. It then sends
 * horizontal linear lists to edge offsets, grids to per-column offsets, and every other layout to
 * vertical-list offsets. A GridLayoutManager is also a LinearLayoutManager, so a horizontal grid
 * takes the edge branch, because that check runs first.
 */
package app.layout

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

public class SpacingItemDecoration2(
  private val horizontalPadding: Int = 0,
  private val bottomPadding: Int = horizontalPadding,
  private val topPadding: Int = 0,
  private val insideHorizontalPadding: Int = horizontalPadding,
) : RecyclerView.ItemDecoration() {
  private val halfInsideHorizontalPadding = insideHorizontalPadding / 2

  private fun applyGridOffsets(
    outRect: Rect,
    spanCount: Int,
    spanIndex: Int
  ) {
    outRect.top = topPadding
    // Each column takes an equal share of getTotalHorizontalPadding, so all items keep one width
    // while the edges get the outer padding and neighbours the full inside gap.
    val share = getTotalHorizontalPadding(spanCount) / spanCount
    // With horizontalPadding 16, inside 8 and 3 spans, share is 16, so columns get left/right
    // 16/0, 8/8 and 0/16: each gap between neighbours is 8, and every item's left plus right
    // equals share.
    outRect.left = horizontalPadding + spanIndex * (insideHorizontalPadding - share)
    outRect.right = share - outRect.left
    outRect.bottom = bottomPadding
  }

  private fun applyEdgeOffsets(
    outRect: Rect,
    firstItem: Boolean,
    isLastItem: Boolean
  ) {
    var padding = horizontalPadding

    // Odd padding is lowered to even, so 15 becomes 14.
    if (padding and 1 == 1) {
      padding--
    }

    outRect.left = if (firstItem) padding else 0
    outRect.right = if (!isLastItem) insideHorizontalPadding else padding
    outRect.bottom = bottomPadding
  }

  private fun applyLinearOffsets(outRect: Rect, firstItem: Boolean) {
    outRect.top = if (firstItem) topPadding else 0
    outRect.left = horizontalPadding
    outRect.right = horizontalPadding
    outRect.bottom = bottomPadding
  }

  public fun getTotalHorizontalPadding(spanCount: Int): Int {
    val total = 2 * horizontalPadding
    return if (spanCount > 1) total + insideHorizontalPadding * (spanCount - 1) else total
  }

  override fun getItemOffsets(
    outRect: Rect,
    view: View,
    parent: RecyclerView,
    state: RecyclerView.State
  ) {
    val position = parent.getChildViewHolder(view)?.absoluteAdapterPosition ?: -1
    // Without a view holder the item counts as first and not last, and without an adapter it is
    // never last.
    val isFirstItem = parent.getChildViewHolder(view)?.let { position == 0 } ?: true
    val isLastItem = parent.getChildViewHolder(view)?.let {
      position == parent.adapter?.itemCount?.minus(1)
    } ?: false

    val layoutManager = parent.layoutManager
    when {
      layoutManager.isHorizontalLinearLayoutManager() -> {
        applyEdgeOffsets(outRect, isFirstItem, isLastItem)
      }
      layoutManager.isGridLayoutManager() -> {
        applyGridOffsets(outRect, layoutManager.spanCount, view.layoutParams.spanIndex)
      }
      else -> {
        applyLinearOffsets(outRect, isFirstItem)
      }
    }
  }
}
