package app.base2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import app.norvator.tv.norvator.model.tvapi.components.NavigationComponent
import nl.wellaria.vlaanderen.R

/** Main-screen container of one navigation tab: hosts the tab's component fragment in its own fragment_container. */
class TopComponentFragment2() : Fragment() {

    constructor(
        component: NavigationComponent,
        selectedTopComponentId: String?,
        topComponent: NavigationComponent?,
        topComponents: List<NavigationComponent>?
    ) : this() {
        arguments = bundleOf(
            "navigation_component" to component,
            "selected_top_component_id" to selectedTopComponentId,
            "top_component" to topComponent,
            "top_components" to topComponents?.let { ArrayList(it) }
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context).apply { id = R.id.fragment_container }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (getCurrentFragment() == null) showComponent()
    }

    fun getCurrentFragment(): Fragment? = childFragmentManager.findFragmentById(R.id.fragment_container)

    /** Replaces the hosted fragment with a fresh one for the tab. */
    fun refresh() {
        if (view != null) showComponent()
    }

    /**
     * A given top component is hosted itself: the tab's fragment would otherwise open it over
     * itself while being created, before its view's lifecycle starts, whose collectors then outlive
     * the view.
     */
    private fun showComponent() {
        val args = requireArguments()
        val component = args.getParcelable<NavigationComponent>("navigation_component")!!
        val topComponents = args.getParcelableArrayList("top_components") ?: component.topComponents
        val fragment = args.getParcelable<NavigationComponent>("top_component")
            ?.let { ComponentFragment.newTopComponentFragment(it, topComponents) }
            ?: ComponentFragment.newTopComponentFragment(component, topComponents, args.getString("selected_top_component_id"))
        childFragmentManager.beginTransaction().replace(R.id.fragment_container, fragment).commit()
    }
}
