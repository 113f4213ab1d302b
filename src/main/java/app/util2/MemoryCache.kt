package app.util2

import android.util.LruCache

/**
 * Fifty entries by default; LruCache counts each entry as size one unless sizeOf is overridden.
 */
class MemoryCache private constructor(val lru: LruCache<Any, Any> = LruCache(50)) {

  // TODO is the LRU thread-safe?
  // Always reads from the shared instance, whatever cache it is called on
  private fun lookup(key: String): Any? {
    return getMemoryCache().lru.get(key)
  }

  // TODO is the LRU thread-safe?
  private fun evictAllEntries() {
    lru.evictAll()
  }

  companion object {
    @JvmStatic
    fun clear() {
      getMemoryCache().evictAllEntries()
    }

    @JvmStatic
    operator fun <T> get(key: String): T? {
      // Unchecked cast: a wrong T fails with ClassCastException where the caller uses the result.
      return getMemoryCache().lookup(key) as T?
    }

    @JvmStatic
    fun contains(key: String): Boolean {
      // LruCache rejects null values, so null here means the key is absent.
      return MemoryCache().lookup(key) != null
    }

    @JvmStatic
    fun <T : Any?> put2(key: String, obj: T) {
      // LruCache.put throws NullPointerException for a null value.
      getMemoryCache().lru.put(key, obj)
    }


    private val instance: MemoryCache by lazy { Holder.INSTANCE }

    fun  getMemoryCache():MemoryCache{
      return MemoryCache.instance
    }
  }

  private object Holder {
    val INSTANCE =  MemoryCache()
  }
}
