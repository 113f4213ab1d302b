/*
 * Maps a navigation asset's component string to one of the host's screens and decides whether a
 * PIN check comes first. navigate is the only entry point: it either calls dispatch at once or
 * defers it into the handler's PIN callback. dispatch picks one open method per known string. Some
 * of these wrap the asset in a UI component and pass a Bundle to showContent, while others call
 * showComponent with a ComponentType and an optional component id. The details and player routes
 * go to the details screen. The handler supplies the page id and the on-demand component id.
 */
package nav

import android.os.Bundle
import app.norvator.tv.norvator.model.tvapi.ComponentType
import app.norvator.tv.norvator.model.tvapi.ShortNav
import app.norvator.tv.norvator.model.tvapi.SingleComponentType
import app.norvator.tv.norvator.model.tvapi.components.AssetsComponent
import app.norvator.tv.norvator.model.tvapi.components.CollectionComponent
import app.norvator.tv.norvator.model.tvapi.components.DiscoveryComponent
import app.norvator.tv.norvator.model.tvapi.components.GuideComponent
import app.norvator.tv.norvator.model.tvapi.components.InboxComponent
import app.norvator.tv.norvator.model.tvapi.components.LibraryComponent
import app.norvator.tv.norvator.model.tvapi.components.LiveTvComponent
import app.norvator.tv.norvator.model.tvapi.components.NavComponent
import app.norvator.tv.norvator.model.tvapi.components.NavigationComponent
import app.norvator.tv.norvator.model.tvapi.components.SettingsComponent
import app.norvator.tv.norvator.model.tvapi.components.UiNavigation

/**
 * Routes a [ShortNav] navigation asset to the matching screen of a [NavHandler],
 * based on the asset's `component` value.
 */
object NavRouter {

    /**
     * Matched by exact, case-sensitive string equality in dispatch, so "LiveTV" would match none
     * of them.
     */
    private const val NAV_COMPONENT_ASSETS: String = "assets"
    private const val NAV_COMPONENT_LIVETV: String = "livetv"
    private const val NAV_COMPONENT_TVGUIDE: String = "guide"
    private const val NAV_COMPONENT_INBOX: String = "inbox"
    private const val NAV_COMPONENT_ONDEMAND: String = "vod"
    private const val NAV_COMPONENT_REPLAY: String = "library"
    private const val NAV_COMPONENT_DETAILS: String = "details"
    private const val NAV_COMPONENT_MORE: String = "more"
    private const val NAV_COMPONENT_PLAYER: String = "player"
    private const val NAV_COMPONENT_DISCOVERY: String = "discovery"
    private const val NAV_COMPONENT_COLLECTIONS: String = "collections"

    /**
     * Component id passed for the "library" route, whereas "vod" uses the host's
     * getTopComponentId.
     */
    private const val COMPONENT_ID_REPLAY: String = "replay"

    /**
     * Minimum featureLevel at which navigate honours the per-asset pinProtected flag.
     */
    private const val NAV_ASSET_PARENTAl_CONTROL_FEATURE_LEVEL = 2

    /**
     * Fallback order is label, then componentTitle, then title; the result becomes the title_key
     * argument, and a null result ends up as an empty title in NavFragment.
     */
    private fun resolveTitle(navAsset: ShortNav): String? {
        return navAsset.label ?: navAsset.componentTitle ?: navAsset.title
    }

    /**
     * Each query parameter is null when params is absent; the screen opens through
     * showNavComponent.
     */
    private fun openAssets(handler: NavHandler, navAsset: ShortNav) {
        val params = navAsset.params
        showNavComponent(
            handler, navAsset,
            AssetsComponent(
                navAsset.source, params?.name, params?.group, params?.sort, params?.query,
                navAsset.label,
            ),
        )
    }

    /**
     * Like openAssets, but it also passes the asset id and the initial group to open.
     */
    private fun openCollection(handler: NavHandler, navAsset: ShortNav) {
        val params = navAsset.params
        showNavComponent(
            handler, navAsset,
            CollectionComponent(
                navAsset.id, navAsset.source, params?.name, params?.group, params?.sort,
                navAsset.label, navAsset.params?.initialGroup,
            ),
        )
    }

    private fun openDetails(handler: NavHandler, navAsset: ShortNav) {
        // Without an asset id nothing happens, so a details asset without params opens no screen.
        val assetId = navAsset.params?.assetId ?: return
        handler.goToDetailsFromNavAsset(assetId)
    }

    private fun openDiscovery(handler: NavHandler, navAsset: ShortNav) {
        showNavComponent(handler, navAsset, DiscoveryComponent(navAsset.source, navAsset.params?.name ?: ""))
    }

    private fun openInbox(handler: NavHandler, navAsset: ShortNav) {
        showTopComponent(handler, NavComponent(NAV_COMPONENT_INBOX, navAsset, InboxComponent()), ComponentType.INBOX)
    }

    private fun openLiveTv(handler: NavHandler, navAsset: ShortNav) {
        showTopComponent(handler, NavComponent(NAV_COMPONENT_LIVETV, navAsset, LiveTvComponent()), ComponentType.LIVETV)
    }

    private fun openPlayer(handler: NavHandler, navAsset: ShortNav) {
        // Same as openDetails, but asks the details screen to start playback; no asset id means no
        // navigation.
        val assetId = navAsset.params?.assetId ?: return
        handler.goToDetailsFromNavAsset(assetId, autoPlay = true)
    }

    /**
     * A missing name, root or label is passed as an empty string.
     */
    private fun openLibrary(handler: NavHandler, navAsset: ShortNav) {
        showTopComponent(
            handler,
            NavComponent(
                NAV_COMPONENT_REPLAY, navAsset,
                LibraryComponent(
                    navAsset.source, navAsset.params?.name ?: "",
                    navAsset.params?.root ?: "", navAsset.label ?: "",
                ),
            ),
            ComponentType.LIBRARY, COMPONENT_ID_REPLAY,
        )
    }

    private fun openMore(handler: NavHandler, navAsset: ShortNav) {
        showTopComponent(handler, NavComponent(NAV_COMPONENT_MORE, navAsset, SettingsComponent()), ComponentType.MORE)
    }

    private fun openGuide(handler: NavHandler, navAsset: ShortNav) {
        showTopComponent(
            handler,
            NavComponent(NAV_COMPONENT_TVGUIDE, navAsset, GuideComponent()),
            ComponentType.GUIDE,
        )
    }

    // Same library screen as openLibrary, but under the host's current top component id.
    private fun openVod(handler: NavHandler, navAsset: ShortNav) {
        showTopComponent(
            handler,
            NavComponent(
                NAV_COMPONENT_REPLAY, navAsset,
                LibraryComponent(
                    navAsset.source, navAsset.params?.name ?: "",
                    navAsset.params?.root ?: "", navAsset.label ?: "",
                ),
            ),
            ComponentType.LIBRARY, handler.getTopComponentId(),
        )
    }

    private fun showNavComponent(
        handler: NavHandler, navAsset: ShortNav, navigationComponent: UiNavigation,
    ) {
        // componentId falls back to an empty string, and navParams is always null on this path.
        val component = NavComponent(
            componentId = navAsset.componentTitle ?: "",
            title = navAsset.title,
            label = navAsset.label,
            navParams = null,
            navigationComponent = navigationComponent,
            internalTitle = navAsset.internalTitle,
        )

        // These keys are the ones NavFragment reads: the asset itself, the title to translate, the
        // optional page id and the wrapped component.
        val bundle = Bundle().apply {
            putSerializable("nav_asset", navAsset)
            putString("nav_type", navAsset.component)
            putString("title_key", resolveTitle(navAsset))
            // A blank page id is left out, e.g. "  " is omitted, so a reader using
            // getString("page_id") ?: "" gets an empty string in both cases.
            val pageId = handler.getPageId().takeIf { it.isNotBlank() }
            if (pageId != null) putString("page_id", pageId)
            putParcelable("current_navigation_component", component)
        }

        handler.showContent(SingleComponentType.NAV_ASSETS_CONTENT, bundle)
    }

    /**
     * componentId defaults to null; only the library and on-demand routes pass one.
     */
    private fun showTopComponent(
        handler: NavHandler, navComponent: NavigationComponent,
        type: ComponentType,
        componentId: String? = null,
    ) {
        handler.showComponent(type, navComponent, componentId)
    }

    private fun dispatch(handler: NavHandler, navAsset: ShortNav) {
        // A null or unknown component value matches no branch, and the call does nothing.
        when (navAsset.component) {
            NAV_COMPONENT_ASSETS -> openAssets(handler, navAsset)
            NAV_COMPONENT_LIVETV -> openLiveTv(handler, navAsset)
            NAV_COMPONENT_PLAYER -> openPlayer(handler, navAsset)
            NAV_COMPONENT_DISCOVERY -> openDiscovery(handler, navAsset)
            NAV_COMPONENT_ONDEMAND -> openVod(handler, navAsset)
            NAV_COMPONENT_MORE -> openMore(handler, navAsset)
            NAV_COMPONENT_TVGUIDE -> openGuide(handler, navAsset)
            NAV_COMPONENT_INBOX -> openInbox(handler, navAsset)
            NAV_COMPONENT_REPLAY -> openLibrary(handler, navAsset)
            NAV_COMPONENT_DETAILS -> openDetails(handler, navAsset)
            NAV_COMPONENT_COLLECTIONS -> openCollection(handler, navAsset)
        }
    }

    /**
     * Routes [navAsset], consulting [featureLevel] for PIN-protected assets.
     *
     * If [featureLevel] is at or above the PIN threshold AND the asset is
     * flagged `pinProtected=true`, the route is gated through
     * [NavHandler.runWhenPinUnlocked]; otherwise the asset is dispatched
     * immediately. Below the threshold the PIN gate is bypassed regardless of
     * the per-asset flag.
     */
    fun navigate(handler: NavHandler, navAsset: ShortNav, featureLevel: Int) {
        // The == true check treats a null pinProtected as unprotected, e.g. featureLevel 3 with
        // pinProtected null dispatches at once, while featureLevel 2 with true waits for the PIN.
        if (featureLevel >= NAV_ASSET_PARENTAl_CONTROL_FEATURE_LEVEL && navAsset.pinProtected == true) {
            // dispatch runs inside the callback, so nothing opens until the handler reports that
            // the PIN check passed.
            handler.runWhenPinUnlocked { dispatch(handler, navAsset) }
        } else {
            dispatch(handler, navAsset)
        }
    }
}
