package app.di3;

import app.cache.CacheInvalidator;
import app.di.prefs.RestApiFactory;
import app.prefs2.UserPreferences;
import gd.a_2;

/**
 * Unlike the other factories here, this one needs no AppModule and calls the MembersRepository
 * constructor directly. Every get() returns a new instance, and a change to that constructor's
 * parameters must be mirrored here.
 */
public final class DataAccessFactory implements a_2<MembersRepository> {
  private final a_2<RestApiFactory> webRequestProvider;

  private final a_2<UserPreferences> sharedPrefsProvider;

  private final a_2<CacheInvalidator> cacheCleanerProvider;

  public DataAccessFactory(a_2<RestApiFactory> webRequestProvider,
      a_2<UserPreferences> sharedPrefsProvider,
      a_2<CacheInvalidator> cacheCleanerProvider) {
    this.webRequestProvider = webRequestProvider;
    this.sharedPrefsProvider = sharedPrefsProvider;
    this.cacheCleanerProvider = cacheCleanerProvider;
  }

  public static DataAccessFactory create(a_2<RestApiFactory> webRequestProvider,
      a_2<UserPreferences> sharedPrefsProvider,
      a_2<CacheInvalidator> cacheCleanerProvider) {
    return new DataAccessFactory(webRequestProvider, sharedPrefsProvider, cacheCleanerProvider);
  }

  public static MembersRepository provideDataAccess(RestApiFactory webRequest,
      UserPreferences sharedPrefs, CacheInvalidator cacheCleaner) {
    return new MembersRepository(webRequest, sharedPrefs, cacheCleaner);
  }

  @Override
  public MembersRepository get() {
    return provideDataAccess(webRequestProvider.get(), sharedPrefsProvider.get(), cacheCleanerProvider.get());
  }
}
