/*
 * Hands out CacheCleaner objects: getInstance returns one factory created lazily through the
 * holder class, while get and newCacheCleaner build a new CacheCleaner on every call.
 */
package app.cache;

public final class CacheCleanerFactory implements javax.inject.Provider {

    private static final class SingletonHolder {
        private static final CacheCleanerFactory INSTANCE = new CacheCleanerFactory();
    }

    public static CacheCleanerFactory getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public static CacheCleaner newCacheCleaner() {
        return new CacheCleaner();
    }

    @Override
    public CacheCleaner get() {
        return newCacheCleaner();
    }
}
