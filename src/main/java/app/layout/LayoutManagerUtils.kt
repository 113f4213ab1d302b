package app.layout

import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

// Extension helpers for RecyclerView layout managers and their layout params.

public fun RecyclerView.LayoutManager?.isGridLayoutManager(): Boolean {
  // A null manager gives false.
  return when (this) {
    is GridLayoutManager -> {
      true
    }
    else -> false
  }
}

public fun RecyclerView.LayoutManager?.isHorizontalLinearLayoutManager(): Boolean {
  return when (this) {
    is LinearLayoutManager -> {
      // GridLayoutManager is a LinearLayoutManager, so a horizontal grid also returns true here.
      orientation == LinearLayoutManager.HORIZONTAL
    }
    else -> false
  }
}

/**
 * 0 if [RecyclerView.LayoutManager] is not a [GridLayoutManager].
 */
public val RecyclerView.LayoutManager?.spanCount: Int
  get() = when (this) {
    is GridLayoutManager -> this.getSpanCount()
    else -> 0
  }

/**
 * 0 if [ViewGroup.LayoutParams] is not a [GridLayoutManager.LayoutParams].
 */
public val ViewGroup.LayoutParams.spanIndex: Int
  get() = when (this) {
    is GridLayoutManager.LayoutParams -> this.getSpanIndex()
    else -> 0
  }
