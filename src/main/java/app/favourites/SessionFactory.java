/*
 * Builds a FavouritesRepository from a TvApi, a UserPreferences and a CacheInvalidator. Unlike the
 * controller factories, it has no module: provide calls the FavouritesRepository constructor
 * directly and applies no not-null check, since a constructor cannot return null.
 */
package app.favourites;

import app.cache.CacheInvalidator;
import app.prefs2.UserPreferences;
import app.tvapi.TvApi;

/**
 * get asks each provider again on every call and builds a fresh FavouritesRepository. Its
 * dependencies are shared only if the providers themselves return shared instances.
 */
public final class SessionFactory implements javax.inject.Provider {
    private final javax.inject.Provider<TvApi> transactionProvider;

    private final javax.inject.Provider<UserPreferences> sharedPrefsProvider;

    /**
     * Supplies a CacheInvalidator, not a CacheCleaner. Its value becomes the repository's third
     * constructor argument.
     */
    private final javax.inject.Provider<CacheInvalidator> cacheCleanerProvider;

    public SessionFactory(javax.inject.Provider<TvApi> transactionProvider, javax.inject.Provider<UserPreferences> sharedPrefsProvider, javax.inject.Provider<CacheInvalidator> cacheCleanerProvider) {
        this.transactionProvider = transactionProvider;
        this.sharedPrefsProvider = sharedPrefsProvider;
        this.cacheCleanerProvider = cacheCleanerProvider;
    }

    public static SessionFactory create(javax.inject.Provider<TvApi> transactionProvider, javax.inject.Provider<UserPreferences> sharedPrefsProvider, javax.inject.Provider<CacheInvalidator> cacheCleanerProvider) {
        return new SessionFactory(transactionProvider, sharedPrefsProvider, cacheCleanerProvider);
    }

    /**
     * Usable with ready instances. Each call makes a new repository.
     */
    public static FavouritesRepository provide(TvApi transaction, UserPreferences sharedPrefs, CacheInvalidator cacheCleaner) {
        return new FavouritesRepository(transaction, sharedPrefs, cacheCleaner);
    }

    @Override
    public FavouritesRepository get() {
        return provide(this.transactionProvider.get(), this.sharedPrefsProvider.get(), this.cacheCleanerProvider.get());
    }
}
