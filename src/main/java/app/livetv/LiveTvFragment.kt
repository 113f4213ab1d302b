package app.livetv

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager2.widget.ViewPager2
import app.base2.ComponentNavigator
import app.base2.ComponentFragment
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.components.LiveTvComponent
import app.norvator.tv.norvator.tvapi.tv.LiveTvView
import app.util.getScreenName
import com.google.android.material.tabs.TabLayout
import app.ui.isTablet
import nl.wellaria.vlaanderen.R

/**
 * Passed as the asset listener to the live TV view, so clicks, selections and dismissals come back
 * here.
 */
class LiveTvFragment : ComponentFragment<LiveTvComponent>(), AssetActionListener {
    companion object {
    }

    override fun onHeightMeasured(height: Int) {
    }

    private lateinit var viewPager: ViewPager2
    private lateinit var tabLayout: TabLayout
    private lateinit var liveTvView: LiveTvView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = inflater.inflate(R.layout.fragment_livetv, container, false)

    // Unsets the view pager's adapter before the view is destroyed.
    override fun onDestroyView() {
        // Clearing the adapter before super drops the pager's hold on it, so it does not outlive
        // the destroyed view.
        viewPager.adapter = null
        super.onDestroyView()
    }

    // Finds the live TV view, view pager and tab layout, then sets up the live TV view.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The live TV view must be bound before setupLiveTvView runs, or the lateinit access
        // throws.
        liveTvView = view.findViewById(R.id.live_tv_view)!!
        viewPager = view.findViewById(R.id.livetv_collection_view_pager)!!
        tabLayout = view.findViewById(R.id.livetv_collection_tabs)!!
        setupLiveTvView()
    }

    // Sets up the live TV view with a grid on tablets and a linear list otherwise.
    private fun setupLiveTvView() {
        val screenType = if (requireContext().resources.displayMetrics.isTablet()) AdapterType2.GRID else AdapterType2.LINEAR_LIVE_TV
        // viewLifecycleOwner ties the view's observers to the fragment's view, not the
        // longer-lived fragment.
        liveTvView.setup(requireActivity(), viewLifecycleOwner, screenType, this)
    }

    // Starts playback of the clicked asset.
    override fun onAssetClicked(asset: ShortAsset) {
        ComponentNavigator.playAsset(requireContext(), requireContext().getScreenName(), asset, autoPlay = true)
    }

    // Starts playback of the selected asset with the remote flag set.
    override fun onAssetSelected(asset: ShortAsset) {
        ComponentNavigator.playAsset(requireContext(), requireContext().getScreenName(), asset, autoPlay = true, isRestart = true)
    }

    // Sets up the live TV view again.
    override fun onDismiss() {
        // The device check runs again, so the layout type follows the current context.
        setupLiveTvView()
    }
}
