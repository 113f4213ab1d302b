/*
 * Base fragment that wraps each subclass layout in a shared container with a TopComponentToolbar.
 * onCreateView inflates the wrapper and the subclass layout, then onViewCreated binds the toolbar
 * and wires its back button to a deferred back-stack pop. It also reattaches the player on resume,
 * opens fullscreen components through ComponentNavigator, and reports Play Services availability.
 */
package app.base

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.base2.BaseNavigationFragment
import app.base2.ComponentNavigator
import app.di.PlayerHelper
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.tvapi.SingleComponentType
import app.norvator.tv.norvator.model.tvapi.components.FullscreenComponent
import app.norvator.tv.norvator.tvapi.TopComponentToolbar
import app.ui.PlayServicesChecker
import nl.wellaria.vlaanderen.R

abstract class BaseFragment : BaseNavigationFragment() {

    /**
     * Returning null leaves the content container empty and shows only the toolbar.
     */
    abstract fun getLayoutResId(): Int?

    abstract fun getTitleText(): String

    /**
     * Created in onCreate from the inherited flavorConstants, so isPlayServicesAvailable reports
     * false before then.
     */
    private var playServicesChecker: PlayServicesChecker? = null
    lateinit var toolbar: TopComponentToolbar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        playServicesChecker = PlayServicesChecker(flavorConstants, requireActivity())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        //layout holder
        val view = inflater.inflate(R.layout.toolbar_fragment_base, container, false) as ViewGroup
        //content
        val content = view.findViewById<ViewGroup>(R.id.content)
        val layoutId = getLayoutResId()
        if (layoutId != null) {
            // attachToRoot is true, so the subclass layout becomes a child of the content
            // container inside the wrapper.
            inflater.inflate(layoutId, content, true)
        }

        return view
    }

    override fun onResume() {
        super.onResume()

        val player = PlayerHelper
        if (player.isInitialized && player.channelName != null) {
            player.attachFragmentManager(requireActivity(), requireActivity().supportFragmentManager)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The double-bang throws if the wrapper layout lacks R.id.top_component_toolbar.
        toolbar = view.findViewById<TopComponentToolbar>(R.id.top_component_toolbar)!!
        initToolbar()
    }

    private fun initToolbar() {
        toolbar.visibility = View.VISIBLE
        toolbar.setTitle(getTitleText())
        toolbar.setOnBackClickListener { view -> onToolbarClick(view) }
    }

    private fun onToolbarClick(view: View) {
        navigateBackDeferred()
    }

    /**
     * False whenever the checker has not been created yet.
     */
    val isPlayServicesAvailable: Boolean
        get() = playServicesChecker?.isPlayServicesEnabled(requireContext()) ?: false

    protected fun navigateBackDeferred() {
        try {
            // Posting to a Handler runs the pop after the current click dispatch finishes instead
            // of inside it.
            Handler().post { popBackStackNow() }
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }
    }

    private fun popBackStackNow() {
        parentFragmentManager.popBackStack()
    }

    protected fun startFragment(
        component: SingleComponentType,
        arguments: Bundle? = null,
        targetFragment: Fragment? = null,
        requestCode: Int = 0,
        sharedViews: List<View> = emptyList()
    ) {
        // The component's name is the only part of it passed on, as the FullscreenComponent key.
        with(ComponentNavigator) {
            parentFragmentManager.showFullscreenComponent(
                fullscreenComponent = FullscreenComponent(component.name),
                arguments = arguments,
                sharedViews = sharedViews,
                targetFragment = targetFragment,
                requestCode = requestCode
            )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Matches BaseActivity: request code 1 clears the shared redirect flag before the
        // superclass sees the result.
        if (requestCode == 1) {
            ExApplication.redirectIsBeingHandled = false
        }
        super.onActivityResult(requestCode, resultCode, data)
    }
}
