package app.di3;

import app.cache.CacheInvalidator;
import app.di.prefs.RestApiFactory;
import app.prefs2.UserPreferences;
import app.tvapi.DeviceRepository;
import gd.a_2;
import xb.e_2;

/**
 * Produces a DeviceRepository through the module's provideCacheManager. One of its four inputs is
 * the PermissionChecker type that PermissionFactory supplies, so that binding must exist before
 * this factory can resolve.
 */
public final class CacheManagerFactory implements a_2<DeviceRepository> {
  private final AppModule module;

  private final a_2<RestApiFactory> webRequestProvider;

  private final a_2<UserPreferences> sharedPrefsProvider;

  private final a_2<CacheInvalidator> cacheCleanerProvider;

  private final a_2<PermissionChecker> permissionManagerProvider;

  public CacheManagerFactory(AppModule module, a_2<RestApiFactory> webRequestProvider,
      a_2<UserPreferences> sharedPrefsProvider,
      a_2<CacheInvalidator> cacheCleanerProvider,
      a_2<PermissionChecker> permissionManagerProvider) {
    this.module = module;
    this.webRequestProvider = webRequestProvider;
    this.sharedPrefsProvider = sharedPrefsProvider;
    this.cacheCleanerProvider = cacheCleanerProvider;
    this.permissionManagerProvider = permissionManagerProvider;
  }

  public static CacheManagerFactory create(AppModule module,
      a_2<RestApiFactory> webRequestProvider,
      a_2<UserPreferences> sharedPrefsProvider,
      a_2<CacheInvalidator> cacheCleanerProvider,
      a_2<PermissionChecker> permissionManagerProvider) {
    return new CacheManagerFactory(module, webRequestProvider, sharedPrefsProvider, cacheCleanerProvider, permissionManagerProvider);
  }

  public static DeviceRepository provideCacheManager(AppModule instance, RestApiFactory webRequest,
      UserPreferences sharedPrefs, CacheInvalidator cacheCleaner,
      PermissionChecker permissionManager) {
    return e_2.e(instance.provideCacheManager(webRequest, sharedPrefs, cacheCleaner, permissionManager));
  }

  @Override
  public DeviceRepository get() {
    // Providers are asked left to right, so a throw from webRequestProvider.get() comes before the
    // other three are touched.
    return provideCacheManager(module, webRequestProvider.get(), sharedPrefsProvider.get(), cacheCleanerProvider.get(), permissionManagerProvider.get());
  }
}
