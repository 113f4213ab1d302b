/*
 * Builds a DeviceRepository by handing four injected dependencies to the module's provideTvApi
 * method. get() resolves each Provider again on every call. The static provideCacheManager lets
 * callers that already hold the values skip the Providers while keeping the same null check.
 */
package app.di3;

import app.cache.CacheInvalidator;
import app.di.prefs.RestApiFactory;
import app.prefs2.UserPreferences;
import app.tvapi.DeviceRepository;
import javax.inject.Provider;
import dagger.internal.Preconditions;

public final class CacheManagerFactory implements Provider<DeviceRepository> {
  private final AppModule module;

  private final Provider<RestApiFactory> webRequestProvider;

  private final Provider<UserPreferences> sharedPrefsProvider;

  private final Provider<CacheInvalidator> cacheCleanerProvider;

  private final Provider<PermissionChecker> permissionManagerProvider;

  public CacheManagerFactory(AppModule module, Provider<RestApiFactory> webRequestProvider,
      Provider<UserPreferences> sharedPrefsProvider,
      Provider<CacheInvalidator> cacheCleanerProvider,
      Provider<PermissionChecker> permissionManagerProvider) {
    this.module = module;
    this.webRequestProvider = webRequestProvider;
    this.sharedPrefsProvider = sharedPrefsProvider;
    this.cacheCleanerProvider = cacheCleanerProvider;
    this.permissionManagerProvider = permissionManagerProvider;
  }

  public static CacheManagerFactory create(AppModule module,
      Provider<RestApiFactory> webRequestProvider,
      Provider<UserPreferences> sharedPrefsProvider,
      Provider<CacheInvalidator> cacheCleanerProvider,
      Provider<PermissionChecker> permissionManagerProvider) {
    return new CacheManagerFactory(module, webRequestProvider, sharedPrefsProvider, cacheCleanerProvider, permissionManagerProvider);
  }

  public static DeviceRepository provideCacheManager(AppModule instance, RestApiFactory webRequest,
      UserPreferences sharedPrefs, CacheInvalidator cacheCleaner,
      PermissionChecker permissionManager) {
    // checkNotNullFromProvides throws NullPointerException when provideTvApi returns null, so a
    // null repository never reaches an injection site.
    return Preconditions.checkNotNullFromProvides(instance.provideTvApi(webRequest, sharedPrefs, cacheCleaner, permissionManager));
  }

  @Override
  public DeviceRepository get() {
    // Java evaluates arguments left to right, so the Providers run in parameter order: requests,
    // preferences, cache invalidator, then permission checker. A Provider that throws stops the
    // later ones from running.
    return provideCacheManager(module, webRequestProvider.get(), sharedPrefsProvider.get(), cacheCleanerProvider.get(), permissionManagerProvider.get());
  }
}
