/*
 * Counts listeners so subclasses work only while observed: onActive fires on the first
 * addListener, and onInactive fires when the last listener is removed.
 */
package app.controllers

abstract class Observable<T : Any> {

    val listeners = ArrayList<ProfileListener<T>>()

    open fun onInactive() = Unit
    open fun clear() = Unit
    abstract fun onActive()

    open fun addListener(onChangeListener: ProfileListener<T>) {
        if (listeners.isEmpty()) {
            onActive()
        }
        listeners += onChangeListener
    }

    open fun removeListener(onChangeListener: ProfileListener<T>) {
        // Only a removal that actually succeeds can trigger onInactive.
        if (listeners.remove(onChangeListener) && listeners.isEmpty()) {
            onInactive()
        }
    }
}
