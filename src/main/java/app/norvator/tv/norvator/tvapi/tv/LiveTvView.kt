package app.norvator.tv.norvator.tvapi.tv

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.viewpager2.widget.ViewPager2
import app.livetv.AdapterType2
import app.livetv.AssetActionListener
import app.livetv.LiveTvViewModel
import app.livetv.adapter.LiveTVAdapter
import app.livetv.isUserInputEnabled
import app.livetv.tabs.LiveTvTabAdapter
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.channel.BouquetChannelModel
import app.norvator.tv.norvator.model.tvapi.AdapterImageType
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import nl.wellaria.vlaanderen.R

/**
 * The live TV channels: one tab per channel list (available, favourites, then the live TV
 * collection's rows), each a page of channels or assets. Clicks go to the [AssetActionListener]
 * given to [setup].
 */
class LiveTvView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val tabLayout: TabLayout
    private val viewPager: ViewPager2
    private var tabsHeight = -1
    private var mediator: TabLayoutMediator? = null
    private var listener: AssetActionListener? = null
    private var pageChangeCallback: ViewPager2.OnPageChangeCallback? = null

    init {
        orientation = VERTICAL
        inflate(context, R.layout.live_tv_view, this)
        tabLayout = findViewById(R.id.livetv_collection_tabs)!!
        viewPager = findViewById(R.id.livetv_collection_view_pager)!!
    }

    fun setup(
        viewModelStoreOwner: ViewModelStoreOwner,
        lifecycleOwner: LifecycleOwner,
        adapterType: AdapterType2,
        assetActionListener: AssetActionListener
    ) {
        listener = assetActionListener
        val viewModel = ViewModelProvider(
            viewModelStoreOwner,
            ExApplication.component.viewModelFactory()
        )[LiveTvViewModel::class.java]
        viewPager.isUserInputEnabled = adapterType.isUserInputEnabled()

        val channelActionListener = object : LiveTVAdapter.ChannelActionListener {
            override fun onChannelIdSelected(channelId: String) {
                val position = viewModel.indexOfChannel(channelId) ?: return
                viewModel.loadProgramsForChannel(position.coerceAtLeast(0), channelId)
            }

            override fun onAssetClicked(asset: ShortAsset) = assetActionListener.onAssetClicked(asset)

            override fun onAssetLongClicked(asset: ShortAsset) = assetActionListener.onAssetSelected(asset)

            // The programme on now is played; without one, the channel itself.
            override fun onChannelClicked(channel: BouquetChannelModel) =
                assetActionListener.onAssetClicked(channel.currentlyPlayingProgram ?: channel.channelAsset)
        }

        // A repeated setup replaces the observers of the earlier one.
        viewModel.mutableCollectionRows.removeObservers(lifecycleOwner)
        viewModel.mutableCollectionRows.observe(lifecycleOwner) { rows ->
            viewModel.buildTabs(rows.collections)
            mediator?.detach()
            viewPager.adapter = LiveTvTabAdapter(
                viewModel.generatedTabs,
                channelActionListener,
                viewModelStoreOwner,
                lifecycleOwner,
                AdapterImageType.LANDSCAPE,
                adapterType
            )
            mediator = TabLayoutMediator(tabLayout, viewPager) { tab, position ->
                tab.text = viewModel.generatedTabs[position].title
            }.also { it.attach() }
            // The tab and tab-strip scroll of the last visit are restored.
            if (viewModel.lastTab in viewModel.generatedTabs.indices) {
                viewPager.setCurrentItem(viewModel.lastTab, false)
            }
            if (viewModel.lastTabScrollX >= 0) {
                tabLayout.post { tabLayout.scrollTo(viewModel.lastTabScrollX, 0) }
            }
        }

        pageChangeCallback?.let { viewPager.unregisterOnPageChangeCallback(it) }
        pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                viewModel.lastTab = position
                viewModel.lastTabScrollX = tabLayout.scrollX
            }
        }.also { viewPager.registerOnPageChangeCallback(it) }
    }

    /**
     * Fades the tab strip and shrinks it with the same factor: 0 hides it, 1 shows it in full.
     */
    fun setTabsAlphaAndHeight(alpha: Float) {
        if (tabsHeight < 0) {
            tabsHeight = tabLayout.height.takeIf { it > 0 }
                ?: resources.getDimensionPixelSize(R.dimen.livetv_tabs_height)
                ?: resources.getDimensionPixelSize(R.dimen.tabs_height)
        }
        tabLayout.alpha = alpha
        tabLayout.layoutParams = tabLayout.layoutParams.apply { height = (tabsHeight * alpha).toInt() }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        listener?.onHeightMeasured(h)
    }

    /**
     * Loads the programmes of the channel [channelId] into the live TV list, so the programme
     * playing ([programId]) is on screen when the sheet opens.
     */
    fun selectProgram(channelId: String, programId: String) {
        val owner = context as? ViewModelStoreOwner ?: return
        val viewModel = ViewModelProvider(owner, ExApplication.component.viewModelFactory())[LiveTvViewModel::class.java]
        val position = viewModel.indexOfChannel(channelId) ?: return
        viewModel.loadProgramsForChannel(position.coerceAtLeast(0), channelId)
    }
}
