package app.lifecycle

import com.tinder.scarlet.Lifecycle
import com.tinder.scarlet.lifecycle.LifecycleRegistry

/**
 * A web-socket lifecycle switched by hand: started once its part of the address (URL, token) is
 * known, stopped when it expires, and started again when a new one comes.
 */
class ManualLifecycle(
    private val registry: LifecycleRegistry = LifecycleRegistry()
) : Lifecycle by registry {

    fun create() = registry.onNext(Lifecycle.State.Started)

    fun active() = registry.onNext(Lifecycle.State.Started)

    fun destroy() = registry.onNext(Lifecycle.State.Stopped.AndAborted)
}
