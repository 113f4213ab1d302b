/*
 * Constructs MembersRepository directly through its constructor, without an AppModule, from a
 * RestApiFactory, UserPreferences and CacheInvalidator.
 */
package app.di3;

import app.cache.CacheInvalidator;
import app.di.prefs.RestApiFactory;
import app.prefs2.UserPreferences;
import javax.inject.Provider;

public final class DataAccessFactory implements Provider<MembersRepository> {
  private final Provider<RestApiFactory> webRequestProvider;

  private final Provider<UserPreferences> sharedPrefsProvider;

  private final Provider<CacheInvalidator> cacheCleanerProvider;

  public DataAccessFactory(Provider<RestApiFactory> webRequestProvider,
      Provider<UserPreferences> sharedPrefsProvider,
      Provider<CacheInvalidator> cacheCleanerProvider) {
    this.webRequestProvider = webRequestProvider;
    this.sharedPrefsProvider = sharedPrefsProvider;
    this.cacheCleanerProvider = cacheCleanerProvider;
  }

  public static DataAccessFactory create(Provider<RestApiFactory> webRequestProvider,
      Provider<UserPreferences> sharedPrefsProvider,
      Provider<CacheInvalidator> cacheCleanerProvider) {
    return new DataAccessFactory(webRequestProvider, sharedPrefsProvider, cacheCleanerProvider);
  }

  /**
   * Static form for callers that already hold the three dependencies; it bypasses the Providers
   * entirely.
   */
  public static MembersRepository provideDataAccess(RestApiFactory webRequest,
      UserPreferences sharedPrefs, CacheInvalidator cacheCleaner) {
    // There is no null check here because a constructor call cannot yield null.
    return new MembersRepository(webRequest, sharedPrefs, cacheCleaner);
  }

  @Override
  public MembersRepository get() {
    // Nothing is cached in this class, so each get() resolves the three Providers again and builds
    // a new MembersRepository.
    return provideDataAccess(webRequestProvider.get(), sharedPrefsProvider.get(), cacheCleanerProvider.get());
  }
}
