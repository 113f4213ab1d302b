/*
 * Builds fresh RecyclerView or LinearLayout params of the given size, with both sizes defaulting
 * to -1 (MATCH_PARENT); other param types are returned as the same object, unresized.
 */
package app.asset.list

import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

internal fun ViewGroup.LayoutParams.withSize(width: Int = -1, height: Int = -1): ViewGroup.LayoutParams {
    return when (this) {
        is RecyclerView.LayoutParams -> {
            RecyclerView.LayoutParams(width, height)
        }
        is LinearLayout.LayoutParams -> {
            LinearLayout.LayoutParams(width, height)
        }
        else -> {
            this
        }
    }
}
