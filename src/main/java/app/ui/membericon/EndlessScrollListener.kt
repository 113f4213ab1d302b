/*
 * Scroll listener that calls onLoadMore when the list nears its end, then waits until the item
 * count grows before calling it again. The loading flag and the last seen item count are its only
 * state; setLoading lets callers change the flag directly.
 */
package app.ui.membericon

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

abstract class EndlessScrollListener(private val mLinearLayoutManager: LinearLayoutManager,
                                     private val visibleThreshold: Int) : RecyclerView.OnScrollListener() {

    /**
     * Starts true, so the first scroll only records the initial count instead of loading.
     */
    private var loading = true
    private var previousTotalItemCount = 0


    fun setLoading(loading: Boolean) {
        this.loading = loading
    }

    override fun onScrolled(view: RecyclerView, dx: Int, dy: Int) {
        // Holds the first visible position; the trigger below measures from it.
        val lastVisibleItem = mLinearLayoutManager.findFirstVisibleItemPosition()
        val visibleItemCount = view.childCount
        val totalItemCount = mLinearLayoutManager.itemCount

        // Data set shrank (refresh or clear), so start counting again from here
        if (totalItemCount < previousTotalItemCount) {
            previousTotalItemCount = totalItemCount
            loading = totalItemCount == 0
        }

        // New items arrived, so the previous load has finished
        if (loading && totalItemCount > previousTotalItemCount) {
            loading = false
            previousTotalItemCount = totalItemCount
        }

        // Example: 50 items, 10 visible, first visible 37 and threshold 3 give 40 <= 40, so a load
        // starts and loading blocks repeats.
        if (!loading && totalItemCount - visibleItemCount <= (lastVisibleItem + visibleThreshold)) {
            onLoadMore()
            loading = true
        }
    }

    abstract fun onLoadMore()

}
