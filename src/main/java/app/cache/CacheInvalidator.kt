/*
 * Stores callbacks tagged with a cache type and runs the matching ones in the order they were
 * added.
 */
package app.cache

import app.norvator.tv.norvator.model.cache.CacheType

class CacheInvalidator {
    private val cacheHolders = mutableListOf<Pair<CacheType, () -> Unit>>()

    /**
     * All runs every listener, while any other type skips listeners that were added under All.
     */
    fun notifyListeners(cacheType: CacheType = CacheType.All) {
        cacheHolders
            .filter { if (cacheType != CacheType.All) it.first == cacheType else true }
            .forEach { it.second.invoke() }
    }

    fun addListener(cacheType: CacheType, listener: () -> Unit) {
        cacheHolders.add(Pair(cacheType, listener))
    }
}
