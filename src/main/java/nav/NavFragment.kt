/*
 * Shows the screen for one navigation asset by placing the matching top-level component fragment
 * into its own container. It reads a serialized ShortNav and a navigation component from its
 * arguments. The title comes from the translated title_key argument, and the event name comes from
 * the asset's titles once the asset has been read. onViewCreated fixes the order: the asset must
 * be read before the child is built, because both the child's type and its current_page_id come
 * from the asset.
 */
package nav

import android.os.Bundle
import android.view.View
import app.norvator.tv.norvator.model.tvapi.ComponentType
import app.norvator.tv.norvator.model.tvapi.ShortNav
import app.norvator.tv.norvator.model.tvapi.components.NavigationComponent
import app.base.BaseFragment
import app.base2.BackHandler
import app.base2.ComponentFragment
import java.util.Locale
import nl.wellaria.vlaanderen.R

class NavFragment : BaseFragment(), BackHandler {

    companion object

    /**
     * Translated once, on first access; empty when the argument is missing.
     */
    private val title: String
        by lazy { requireArguments().getString("title_key")?.let { translator.translate(it) }.orEmpty() }

    private lateinit var navAsset: ShortNav

    override fun getLayoutResId() = contentLayoutRes

    override fun getTitleText() = title

    override fun getEventName(): String {
        // Before onViewCreated has read the asset, this returns an empty string instead of
        // touching the uninitialized lateinit field.
        return if (::navAsset.isInitialized) {
            (navAsset.internalTitle ?: navAsset.componentTitle ?: navAsset.title).orEmpty()
        } else {
            ""
        }
    }

    private fun readNavAssetArgument() {
        navAsset = requireArguments().getSerializable("nav_asset") as ShortNav
    }

    private fun showChildComponent() {
        val childFragment = navAsset.component?.let {
            // The component name is upper-cased to an enum constant name, e.g. "livetv" becomes
            // LIVETV; a name with no matching constant makes valueOf throw.
            ComponentFragment.Factory.createTopFragment(ComponentType.valueOf(it.uppercase(Locale.getDefault())))
        }

        with(childFragmentManager.beginTransaction()) {
            val navigationComponent: NavigationComponent? = arguments?.getParcelable("current_navigation_component")
            val pageId = arguments?.getString("page_id") ?: ""

            // Nothing is committed unless both the child fragment and the navigation component
            // exist.
            if (childFragment != null && navigationComponent != null) {
                childFragment.arguments = Bundle().apply {
                    putParcelable("current_navigation_component", navigationComponent)
                    putString("page_id", pageId)
                    putString("current_page_id", navAsset.internalTitle)
                    putBoolean("toolbar_invisibility", true)
                    putBoolean("key_is_fullscreen", true)
                }

                addToBackStack(null)
                replace(R.id.fragment_container, childFragment)
                commit()
            }
        }
    }

    private fun clearBackground() {
        toolbar.background = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must run first, since showChildComponent reads navAsset.
        readNavAssetArgument()
        clearBackground()
        showChildComponent()
    }

    private val contentLayoutRes: Int by lazy { R.layout.fragment_tvapi_navassets }
}
