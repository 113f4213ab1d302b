/*
 * Wraps a ChannelTabView as a RecyclerView item and forwards bind and release calls to it.
 */
package app.livetv.tabs

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelStoreOwner
import androidx.recyclerview.widget.RecyclerView
import app.livetv.AdapterType2
import app.livetv.adapter.LiveTVAdapter.ChannelActionListener
import app.norvator.tv.norvator.model.tvapi.AdapterImageType
import app.tabs.TabModel
import nl.wellaria.vlaanderen.R

class LiveTvTabViewHolder(
    itemViewLiveTv: ChannelTabView,
    viewPool: RecyclerView.RecycledViewPool
) : RecyclerView.ViewHolder(itemViewLiveTv) {

    /**
     * Attaches the given pool to the view's inner recycler_view once, when the holder is created.
     * Throws if the view has no such child.
     */
    init {
        itemViewLiveTv.findViewById<RecyclerView>(R.id.recycler_view)!!
            .setRecycledViewPool(viewPool)
    }

    /**
     * The adapter passes its list position as tabId. The cast inside holds because holders are
     * only built around a ChannelTabView.
     */
    fun bindTab(
        tabId: Int,
        tabModel: TabModel,
        imageType: AdapterImageType,
        adapterCallback: ChannelActionListener,
        viewModelStoreOwner: ViewModelStoreOwner,
        lifecycleOwner: LifecycleOwner,
        adapterType: AdapterType2
    ) {
        (itemView as ChannelTabView).bindTab(
            tabId,
            tabModel,
            imageType,
            adapterCallback,
            viewModelStoreOwner,
            lifecycleOwner,
            adapterType
        )
    }

    /**
     * Called from LiveTvTabAdapter.onViewRecycled, before the holder is reused.
     */
    fun release() {
        (itemView as ChannelTabView).cancelQueryJob()
    }
}
