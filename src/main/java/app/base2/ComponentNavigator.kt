/*
 * Builds screens and swaps them into R.id.fragment_container through FragmentManager transactions,
 * while playAsset logs an analytics click and opens the asset. Most show methods first look for an
 * existing fragment by tag or back-stack name and otherwise build a new one, then add a page_id
 * argument through putPageId before committing. Tags and back-stack names come from component ids
 * or filter queries, so a later call for the same component finds, reuses or pops back to the
 * earlier one. Commits run asynchronously, so a fragment committed here cannot be found by tag
 * until its transaction has run.
 */
package app.base2

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.download.quality.DownloadsFragment
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.components.DownloadComponent
import app.norvator.tv.norvator.model.tvapi.components.FilterComponent
import app.norvator.tv.norvator.model.tvapi.components.FullscreenComponent
import app.norvator.tv.norvator.model.tvapi.components.NavComponent
import app.norvator.tv.norvator.model.tvapi.components.NavigationComponent
import app.ui.hasBackStackEntry
import app.ui.isTopComponent
import app.ui.lastFragment
import app.ui.popAllBackStack
import app.ui.imageoverlay.getTransitionNameCompat
import app.ui.imageoverlay.setTransitionNameCompat
import app.util.SharedElementEnterTransition
import app.util.getFragmentLabel
import app.util.openAsset
import nl.wellaria.vlaanderen.R

object ComponentNavigator {

    /**
     * Analytics is sent only when rowTitle is given, with feedID falling back to rowTitle and
     * positions sent as strings (feedPos 3 becomes "3", null stays null). The asset is opened in
     * every case.
     */
    fun playAsset(
        context: Context,
        pageId: String,
        shortAsset: ShortAsset,
        rowTitle: String? = null,
        autoPlay: Boolean = false,
        playlist: String? = null,
        feedPos: Int? = null,
        assetPos: Int? = null,
        feedID: String? = null,
        isRestart: Boolean = false,
    ) {
        with(shortAsset) {
            if (rowTitle != null) {
                ExApplication.appComponent().analyticsTracker.trackDiscoveryAssetClicked(
                    pageId = pageId,
                    feedID = feedID ?: rowTitle,
                    title = shortAsset.title,
                    feedPos = feedPos?.toString(),
                    assetPos = assetPos?.toString()
                )
            }
            context.openAsset(
                this,
                autoPlay,
                playlist,
                feedPos = feedPos,
                assetPos = assetPos,
                feedID = feedID,
                isRestart = isRestart
            )
        }
    }

    /**
     * A fragment found under component.id is cast to TopComponentFragment2, so that tag must not be used
     * by any other fragment type.
     */
    fun FragmentManager.showTopComponent(
        component: NavigationComponent,
        selectedTopComponentId: String? = null,
        topComponent: NavigationComponent? = null,
        topComponents: List<NavigationComponent>? = null,
        forceUpdate: Boolean = false
    ) {
        // An existing navigator is refreshed and reused unless a fresh one is forced
        (findFragmentByTag(component.id)?.takeUnless { forceUpdate }?.let {
            (it as TopComponentFragment2).apply { refresh() }
        } ?: TopComponentFragment2(component, selectedTopComponentId, topComponent, topComponents).apply {
            // Only a newly built navigator gets page_id; a reused one keeps the arguments it
            // already has.
            putPageId(this@showTopComponent, this)
        }).let {
            // The primary navigation fragment's child manager gets back presses first. The
            // component id tag is what the lookup above finds on the next call.
            beginTransaction().apply {
                setPrimaryNavigationFragment(it)
                replace(R.id.fragment_container, it, component.id)
                commit()
            }
        }
    }

    fun FragmentManager.showBottomComponent(
        bottomComponent: NavigationComponent,
        selectedTopComponentId: String? = null,
        analyticsPageId: String? = null
    ) {
        // A new fragment is built only when the id is neither a current tag nor a back-stack name;
        // otherwise popAllBackStack is called and nothing is shown.
        if (findFragmentByTag(bottomComponent.id) == null && !hasBackStackEntry(bottomComponent.id)) {
            ComponentFragment.Factory.newTopComponentFragment(
                bottomComponent,
                componentTopId = selectedTopComponentId,
            ).apply {
                putPageId(this@showBottomComponent, this, analyticsPageId)
            }.let {
                // There is no addToBackStack here, so this replace is not undone by back.
                beginTransaction()
                    .replace(R.id.fragment_container, it, bottomComponent.id)
                    .commit()
            }
        } else {
            popAllBackStack()
        }
    }

    fun FragmentManager.showFullscreenComponent(
        fullscreenComponent: FullscreenComponent,
        arguments: Bundle?,
        sharedViews: List<View> = emptyList(),
        targetFragment: Fragment? = null,
        requestCode: Int = 0
    ) {
        (findFragmentByTag(fullscreenComponent.id) ?: run {
            ComponentFragment.Factory.newFullscreenFragment(fullscreenComponent, arguments)
        }).apply {
            setTargetFragment(targetFragment, requestCode)
            putPageId(this@showFullscreenComponent, this)
        }.let {
            beginTransaction().apply {
                // The first fragment in an empty manager is not pushed, so back from it does not
                // return to an empty container.
                if (fragments.isNotEmpty()) addToBackStack(null)
                // Views with no transition name are skipped, because addSharedElement needs a name
                // to match.
                sharedViews.forEach { sharedView ->
                    sharedView.getTransitionNameCompat()?.let {
                        addSharedElement(sharedView, it)
                    }
                }
            }.replace(R.id.fragment_container, it).commit()
        }
    }

    /**
     * The tag is the second filter's query when present, else the current one's. The same
     * expression is used for the lookup and the replace tag, so the same pair of filters reuses
     * its fragment.
     */
    fun showFilterComponent(
        fragmentManager: FragmentManager,
        topComponent: NavigationComponent,
        topComponents: List<NavigationComponent>,
        currentFilterComponent: FilterComponent,
        filterComponents: List<FilterComponent>,
        secondFilterComponent: FilterComponent?,
        allSecondFilterComponents: List<FilterComponent>?
    ) {
        (fragmentManager.findFragmentByTag(secondFilterComponent?.query ?: currentFilterComponent.query) ?: run {
            ComponentFragment.Factory.createFilterFragment(
                topComponent,
                topComponents,
                currentFilterComponent,
                filterComponents,
                secondFilterComponent,
                allSecondFilterComponents
            )
        }).apply {
            putPageId(fragmentManager, this)
        }.let {
            // The four fades cover enter, exit, pop-enter and pop-exit, and each filter change is
            // pushed so back returns to the previous filter.
            fragmentManager.beginTransaction().setCustomAnimations(
                android.R.anim.fade_in,
                android.R.anim.fade_out,
                android.R.anim.fade_in,
                android.R.anim.fade_out
            ).addToBackStack(null).replace(
                R.id.fragment_container,
                it,
                secondFilterComponent?.query ?: currentFilterComponent.query
            ).commit()
        }
    }

    fun FragmentManager.showSubComponent(topComponent: NavigationComponent, sharedViews: List<View> = emptyList()) {
        ComponentFragment.Factory.newTopComponentFragment(
            topComponent,
            emptyList(),
            null,
            bundleOf("arrow" to true),
            true
        ).apply {
            putPageId(this@showSubComponent, this)
        }.let {
            beginTransaction().apply {
                // This adds rather than replaces: current fragments are only hidden, so they stay
                // in the manager and show again when the entry is popped. Nothing is pushed into
                // an empty container.
                if (fragments.isNotEmpty()) {
                    fragments.forEach { hide(it) }
                    addToBackStack(null)
                }
                sharedViews.forEach { sharedView ->
                    sharedView.getTransitionNameCompat()?.let {
                        addSharedElement(sharedView, it)
                    }
                }
            }.add(R.id.fragment_container, it).commit()
        }
    }

    fun navigateToComponent(
        fragmentManager: FragmentManager,
        topComponent: NavigationComponent,
        sharedElement: View?,
        topComponents: List<NavigationComponent>
    ) {
        ComponentFragment.Factory.newTopComponentFragment(topComponent, topComponents).apply {
            putPageId(fragmentManager, this)
        }.let {
            // popBackStack with flag 0 pops every entry above the one named by the id and leaves
            // that entry showing, so no duplicate is pushed.
            when (fragmentManager.hasBackStackEntry(topComponent.id)) {
                true -> fragmentManager.popBackStack(topComponent.id, 0)
                else -> {
                    // When a top component is on top and the target has no parent, it is popped
                    // first, so moving between top-level components does not pile up entries.
                    if (fragmentManager.lastFragment()?.isTopComponent() == true && !topComponent.hasParentComponent) {
                        fragmentManager.popBackStack()
                    }
                    // The entry is named with topComponent.id, which is what hasBackStackEntry
                    // checks the next time this component is shown.
                    fragmentManager.beginTransaction().setCustomAnimations(
                        android.R.anim.fade_in,
                        android.R.anim.fade_out,
                        android.R.anim.fade_in,
                        android.R.anim.fade_out
                    ).also { transaction ->
                        sharedElement?.let { sharedElementView ->
                            it.sharedElementEnterTransition = SharedElementEnterTransition(sharedElementView.context)
                            // The view's transition name must equal the name given to
                            // addSharedElement for the shared transition to match.
                            sharedElementView.setTransitionNameCompat(topComponent.id)
                            transaction.addSharedElement(sharedElementView, topComponent.id)
                        }
                    }.addToBackStack(topComponent.id).replace(R.id.fragment_container, it, topComponent.id).commit()
                }
            }
        }
    }

    fun FragmentManager.showDownloads(
        title: String? = null,
        arguments: Bundle? = null,
    ) {
        DownloadsFragment().apply {
            putPageId(this@showDownloads, this)

            val downloadsComponent = NavComponent(
                "download",
                "My Downloads",
                title ?: "sg.ui.download",
                null,
                DownloadComponent()
            )

            // putPageId ran first and this Bundle is reused, so page_id is kept. The caller's
            // arguments are copied last and win on any shared key.
            this.arguments = (this.arguments ?: Bundle()).apply {
                putBoolean("key_is_fullscreen", true)
                putParcelable("current_navigation_component", downloadsComponent)
                arguments?.let { putAll(it) }
            }
        }.let {
            beginTransaction().addToBackStack(null).replace(R.id.fragment_container, it).commit()
        }
    }

    /**
     * The label is used only when analyticsPageId is null. A blank result writes nothing, so
     * passing "" leaves page_id unset or unchanged. Other arguments are kept.
     */
    private fun putPageId(fragmentManager: FragmentManager, fragment: Fragment, analyticsPageId: String? = null) {
        fragment.arguments = (fragment.arguments ?: Bundle()).apply {
            (analyticsPageId ?: fragmentManager.getFragmentLabel())
                .takeUnless { it.isNullOrBlank() }
                ?.let {
                    putString("page_id", it)
                }
        }
    }
}
