package nav

import android.os.Bundle
import app.norvator.tv.norvator.model.tvapi.ComponentType
import app.norvator.tv.norvator.model.tvapi.SingleComponentType
import app.norvator.tv.norvator.model.tvapi.components.NavigationComponent

/**
 * Host-specific behaviour used by [NavRouter.navigate].
 */
interface NavHandler {

    /** Top component id used when opening the on-demand library. */
    fun getTopComponentId(): String

    /**
     * Receives the bundle built by NavRouter.showNavComponent.
     */
    fun showContent(singleComponentType: SingleComponentType, arguments: Bundle)
    /**
     * topComponentId is null for routes that pass no id (live TV, guide, inbox, more).
     */
    fun showComponent(type: ComponentType, navigationComponent: NavigationComponent, topComponentId: String?)

    /** Returns the current page id passed on to nav asset content; blank means none. */
    fun getPageId(): String

    /** Runs [onSuccess] once the PIN check has passed. */
    fun runWhenPinUnlocked(onSuccess: () -> Unit)

    /**
     * autoPlay is true only from the player route.
     */
    fun goToDetailsFromNavAsset(assetId: String, autoPlay: Boolean = false)
}
