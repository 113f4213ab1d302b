/*
 * Adapts a list of TabModel to one LiveTvTabViewHolder per tab, each wrapping a new
 * ChannelTabView. Every holder gets the same RecycledViewPool for its inner RecyclerView. Binding
 * passes the tab's image type, listener, owners and adapter type down to the view, and recycling
 * cancels the view's query job.
 */
package app.livetv.tabs

import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelStoreOwner
import androidx.recyclerview.widget.RecyclerView
import app.livetv.AdapterType2
import app.livetv.adapter.LiveTVAdapter.ChannelActionListener
import app.norvator.tv.norvator.model.tvapi.AdapterImageType
import app.tabs.TabModel

class LiveTvTabAdapter(
    private val tabModels: List<TabModel>,
    private val adapterCallback: ChannelActionListener,
    private val viewModelStoreOwner: ViewModelStoreOwner,
    private val lifecycleOwner: LifecycleOwner,
    private val imageType: AdapterImageType,
    private val adapterType: AdapterType2
) : RecyclerView.Adapter<LiveTvTabViewHolder>() {

    /**
     * Shared by all tabs, so row views that scroll out in one tab can be reused by another tab
     * instead of being inflated again.
     */
    private val viewPool = RecyclerView.RecycledViewPool()

    override fun getItemCount(): Int = tabModels.size

    override fun onBindViewHolder(holderLiveTv: LiveTvTabViewHolder, position: Int) {
        val tabItem = tabModels[position]
        // The image type of the tab's collection row takes priority. Tabs with no row, or whose
        // row has a null type, fall back to the adapter-wide imageType.
        val rowImageType = tabItem.collectionRow?.imageType ?: imageType
        holderLiveTv.bindTab(
            position,
            tabItem,
            rowImageType,
            adapterCallback,
            viewModelStoreOwner,
            lifecycleOwner,
            adapterType
        )
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LiveTvTabViewHolder {
        val channelTabView = ChannelTabView(parent.context)
        return LiveTvTabViewHolder(channelTabView, viewPool)
    }

    override fun onViewRecycled(holder: LiveTvTabViewHolder) {
        // Cancels the tab's query job before the holder returns to the pool, so work started for
        // its previous tab does not update the reused view.
        holder.release()
        super.onViewRecycled(holder)
    }
}
