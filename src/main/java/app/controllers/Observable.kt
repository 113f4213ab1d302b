package app.controllers

abstract class Observable<T : Any> {

    val listeners = ArrayList<StopMarkerListener<T>>()

    open fun onInactive() = Unit
    abstract fun onActive()

    open fun addListener(onChangeListener: StopMarkerListener<T>) {
        // onActive runs when the first listener arrives, before that listener is stored.
        if (listeners.isEmpty()) {
            onActive()
        }
        listeners += onChangeListener
    }

    open fun removeListener(onChangeListener: StopMarkerListener<T>) {
        listeners -= onChangeListener
    }
}
