/*
 * Keeps at most maxCapacity elements by removing the front element when full, before an add at
 * either end. Each add is signalled with a non-suspending tryEmit on a shared flow.
 */
package app.util.collections

import java.util.ArrayDeque
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.Flow

class BoundedDeque<T : Any>(private val maxCapacity: Int) : ArrayDeque<T>() {
    private val onElementAddedEvent = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    private val onElementAdded: Flow<Unit> = onElementAddedEvent

    // Drops the oldest element once the deque is full.
    private fun trimToCapacity() {
        if (size == maxCapacity) removeFirst()
    }

    @Synchronized
    override fun addFirst(e: T) {
        trimToCapacity()
        super.addFirst(e)
        onElementAddedEvent.tryEmit(Unit)
    }

    @Synchronized
    override fun addLast(e: T) {
        trimToCapacity()
        super.addLast(e)
        onElementAddedEvent.tryEmit(Unit)
    }

    fun sortedCopy(comparator: Comparator<T>): BoundedDeque<T> {
        val sorted = this.toMutableList().apply { sortWith(comparator) }
        // addAll goes through the overridden addLast, so the copy keeps the sorted order and the
        // same bound.
        return BoundedDeque<T>(maxCapacity).apply { addAll(sorted) }
    }
}
