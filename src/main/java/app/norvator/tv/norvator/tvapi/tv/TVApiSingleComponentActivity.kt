/*
 * Hosts one navigation component taken from the launching intent by placing a top fragment for it
 * in the fragment container, and handles the navigation requests that fragments send: full screen
 * content, asset details and PIN checks. A cast view stays docked at the bottom. Its bottom sheet
 * callback re-pads the container whenever the sheet moves. Back first collapses an expanded cast
 * view before the fragment or the base activity handles it.
 */
package app.norvator.tv.norvator.tvapi.tv

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.lifecycleScope
import app.actions.TrackingEvent
import app.base2.BaseCastActivity
import app.base2.BaseViewModel
import app.base2.BaseNavigationFragment
import app.base2.ComponentNavigator
import app.base2.ComponentFragment
import app.livetv.AssetRepository
import app.norvator.tv.norvator.cast.CastView
import app.norvator.tv.norvator.model.tvapi.CastAsset
import app.norvator.tv.norvator.model.tvapi.ComponentType
import app.norvator.tv.norvator.model.tvapi.SingleComponentType
import app.norvator.tv.norvator.model.tvapi.components.FullscreenComponent
import app.norvator.tv.norvator.model.tvapi.components.NavigationComponent
import app.ui.ActivityViewModelStoreProvider
import app.ui.ViewModelFactoryProvider
import app.ui.createBottomSheetCallback
import app.util.StatusBarUtils
import app.util.getScreenName
import app.util.openAsset
import player.AssetItemBinder
import kotlinx.coroutines.launch
import nav.NavHandler
import nl.wellaria.vlaanderen.R
import norvaren.PinAction
import norvaren.PinContractData
import norvaren.PinResult

class TVApiSingleComponentActivity : BaseCastActivity(), TrackingEvent, NavHandler {
    private val castViewId = R.id.cast_view
    override fun getPresenter(): BaseViewModel = activityViewModel
    override fun getPageId(): String = getScreenName()
    override fun getEventName() = ""
    /**
     * Reads the same intent extra as onCreate and yields an empty string when the extra or its id
     * is missing.
     */
    override fun getTopComponentId(): String {
        return intent.getParcelableExtra<NavigationComponent>("key_component_extra")?.id.orEmpty()
    }

    private val activityViewModel by ViewModelLazy(
        AssetRepository::class,
        ActivityViewModelStoreProvider(this),
        ViewModelFactoryProvider
    )
    private lateinit var castView: CastView

    // Keeps the content above the collapsed cast view
    private fun updateScrollHeight() {
        val scrollTarget: ViewGroup = findViewById(R.id.fragment_container)!!
        // Padding follows the peek height only while cast is visible: a peek height of 120 px
        // gives 120 px of bottom padding, and hiding cast resets it to 0.
        val newPadding = if (castView.castVisible) castView.peekHeight else 0
        scrollTarget.setPadding(scrollTarget.paddingLeft, scrollTarget.paddingTop, scrollTarget.paddingRight, newPadding)
        // With clipToPadding off, scrolling content still draws into the padded strip under the
        // sheet instead of being cut off.
        scrollTarget.clipToPadding = false
    }

    /**
     * Recomputes the padding on every sheet state or slide change and ignores both callback
     * arguments.
     */
    private val castViewSheetCallback = createBottomSheetCallback { _, _ -> updateScrollHeight() }
    /**
     * Binding an asset does nothing, and only view setup refreshes the cast state.
     */
    private val castViewCallback = object : AssetItemBinder() {
        override fun bindAsset(currentAsset: CastAsset) = Unit
        override fun setupView(view: View) {
            refreshCast()
        }
    }

    /**
     * Type and top id are ignored, so every request replaces the current fragment.
     */
    override fun showComponent(type: ComponentType, navigationComponent: NavigationComponent, topComponentId: String?) {
        showNavigationFragment(navigationComponent)
    }

    private fun showNavigationFragment(navigationComponent: NavigationComponent) {
        // Replace keeps a single top fragment in the container. The fragment class is picked from
        // the main component's type and receives the whole navigation component as its argument.
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, ComponentFragment.createTopFragment(navigationComponent.mainComponent.type).apply {
                arguments = Bundle().apply {
                    putParcelable("current_navigation_component", navigationComponent)
                }
            })
            .commit()
    }
    
    override fun showContent(singleComponentType: SingleComponentType, arguments: Bundle) {
        with(ComponentNavigator) {
            supportFragmentManager.showFullscreenComponent(
                FullscreenComponent(singleComponentType.name),
                arguments
            )
        }
    }

    override fun goToDetailsFromNavAsset(assetId: String, restart: Boolean) {
        lifecycleScope.launch {
            // A null fetch result opens nothing. The coroutine is bound to the activity lifecycle
            // and is cancelled with it.
            activityViewModel.fetchAsset(assetId)?.let { asset ->
                openAsset(asset, restart)
            }
        }
    }

    override fun runWhenPinUnlocked(onSuccess: () -> Unit) {
        norvaRenContract.launch(PinContractData(PinAction.VERIFY) { pinResult ->
            if (pinResult == PinResult.SUCCESSFUL_VERIFICATION) {
                onSuccess()
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        postponeEnterTransition()
        // The layout is inflated before super.onCreate, so the views already exist while the base
        // creation runs.
        setContentView(R.layout.tvapi_activity_single_component)
        super.onCreate(savedInstanceState)
        StatusBarUtils.hideStatusBar(this)

        with(intent) {
            val navigationComponent: NavigationComponent? = getParcelableExtra("key_component_extra")
            // Without the extra the activity finishes, but onCreate keeps going, so the cast view
            // below is still attached.
            navigationComponent?.let { showNavigationFragment(navigationComponent) }
                ?: finish()
        }

        castView = findViewById(castViewId)!!

        castView.attach(this, castViewCallback)
        castView.addBottomSheetCallback(castViewSheetCallback)
        // Resumes the transition postponed at the top once the fragment transaction is queued and
        // the cast view is wired.
        startPostponedEnterTransition()
        dismissProgress()
    }

    override fun onBackPressed() {
        // An expanded cast sheet takes the first back press by collapsing.
        if (castView.isExpanded()) {
            castView.collapse()
            return
        }
        supportFragmentManager.findFragmentById(R.id.fragment_container).let {
            // A navigation fragment whose shouldTrackEvent returns true swallows back. Any other
            // fragment, or none, falls through to the default.
            if (it !is BaseNavigationFragment || !it.shouldTrackEvent()) {
                super.onBackPressed()
            }
        }
    }
}
