/*
 * Delivers each value set through setValue to at most one observer: every observer is wrapped in a
 * check that atomically swaps a shared pending flag from true to false, and only the wrapper that
 * wins forwards the value.
 */
package app.components

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import java.util.concurrent.atomic.AtomicBoolean

/** LiveData whose value is delivered once: a pending flag is consumed by the first observer. */
class BooleanLiveData<T> : MutableLiveData<T>() {
    private val pending = AtomicBoolean(false)
    private val wrappers = mutableMapOf<Observer<in T>, Observer<in T>>()

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) =
        super.observe(owner) { if (pending.compareAndSet(true, false)) observer.onChanged(it) }

    override fun observeForever(observer: Observer<in T>) {
        val wrapper = Observer<T> { if (pending.compareAndSet(true, false)) observer.onChanged(it) }
        wrappers[observer] = wrapper
        super.observeForever(wrapper)
    }

    override fun removeObserver(observer: Observer<in T>) {
        // Forever-observers are removed through the wrapper stored for them; any other observer is
        // passed on unchanged.
        val registered: Observer<in T> = wrappers.remove(observer) ?: observer
        super.removeObserver(registered)
    }

    override fun setValue(value: T?) {
        pending.set(true)
        super.setValue(value)
    }
}
