/*
 * Sends route selection and stop straight to the MediaRouter and relays the repository's route
 * changes to one callback. The repository's LiveData are exposed as they are, and the observers
 * registered in init forward events to whatever callback is set at that time.
 */
package app.cast

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.mediarouter.media.MediaRouter

/** Selects and stops cast routes and reports route changes of [repository] to [callback]. */
class CastViewModel(private val repository: CastViewRepository, private val router: MediaRouter) {

    interface CastCallback {
        fun onConnected()
        fun onDisconnect(id: String?)
        fun onRouteSelected(id: String)
    }

    var callback: CastCallback? = null
    val castDevices: LiveData<List<CastDeviceEntry<MediaRouter.RouteInfo>>> = repository.castDevices
    val selectedId: MutableLiveData<String> = repository.selectedId

    /**
     * observeForever is not tied to a lifecycle. A value the LiveData already holds is delivered
     * at once, while callback is still null, and is dropped.
     */
    init {
        // A selected route reports its id first, then onConnected.
        repository.routeSelectedCallback.observeForever {
            callback?.onRouteSelected(it.id)
            callback?.onConnected()
        }
        repository.routeUnselectedCallback.observeForever { callback?.onDisconnect(it?.id) }
    }

    fun selectRoute(route: MediaRouter.RouteInfo) = router.selectRoute(route)

    fun stop() = router.unselect(MediaRouter.UNSELECT_REASON_STOPPED)

    fun setActiveScan(active: Boolean) = repository.rescan(active)
}
