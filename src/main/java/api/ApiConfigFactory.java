/*
 * Builds a new api.ProvisionRepository on each get() call from eight dependency providers stored
 * at construction. get() asks every provider for a value and passes the results to the static
 * newInstance, which only calls the constructor. create is a static route to the same constructor,
 * and the factory holds no state beyond its providers.
 */
package api;

import app.base2.AuthPlatformResolver;

import app.config.FeatureConfig;

import app.login.SsoMigrationManager;

import app.login.support.DeviceInfoProvider;

import tvapi.SessionApi;

import com.google.gson.Gson;

import javax.inject.Provider;

public final class ApiConfigFactory implements Provider<ProvisionRepository> {
  private final Provider<SessionApi> apiProvider;

  private final Provider<AuthPlatformResolver> platformProvider;

  private final Provider<DeviceInfoProvider> deviceInfoProvider;

  private final Provider<FeatureConfig> flavorConstantsProvider;

  /**
   * Typed as app.base2.ProvisionRepository, a different class from the api.ProvisionRepository
   * this factory returns; the simple names match, so the fully qualified name keeps the two apart.
   */
  private final Provider<app.base2.ProvisionRepository> systemPropertiesMergerProvider;

  private final Provider<SsoMigrationManager> migrateLoginUseCaseProvider;

  private final Provider<Gson> gsonProvider;

  /**
   * The boxed Integer from this provider is unboxed for newInstance's int parameter, so a null
   * value makes get() throw NullPointerException.
   */
  private final Provider<Integer> featureLevelProvider;

  public ApiConfigFactory(Provider<SessionApi> apiProvider,
      Provider<AuthPlatformResolver> platformProvider,
      Provider<DeviceInfoProvider> deviceInfoProvider,
      Provider<FeatureConfig> flavorConstantsProvider,
      Provider<app.base2.ProvisionRepository> systemPropertiesMergerProvider,
      Provider<SsoMigrationManager> migrateLoginUseCaseProvider, Provider<Gson> gsonProvider,
      Provider<Integer> featureLevelProvider) {
    this.apiProvider = apiProvider;
    this.platformProvider = platformProvider;
    this.deviceInfoProvider = deviceInfoProvider;
    this.flavorConstantsProvider = flavorConstantsProvider;
    this.systemPropertiesMergerProvider = systemPropertiesMergerProvider;
    this.migrateLoginUseCaseProvider = migrateLoginUseCaseProvider;
    this.gsonProvider = gsonProvider;
    this.featureLevelProvider = featureLevelProvider;
  }

  /**
   * All eight providers are asked again on every call, left to right in argument order. Whether
   * returned repositories share dependencies therefore depends on how those providers are scoped,
   * not on this factory.
   */
  @Override
  public ProvisionRepository get() {
    return newInstance(apiProvider.get(), platformProvider.get(), deviceInfoProvider.get(), flavorConstantsProvider.get(), systemPropertiesMergerProvider.get(), migrateLoginUseCaseProvider.get(), gsonProvider.get(), featureLevelProvider.get());
  }

  public static ApiConfigFactory create(Provider<SessionApi> apiProvider,
      Provider<AuthPlatformResolver> platformProvider,
      Provider<DeviceInfoProvider> deviceInfoProvider,
      Provider<FeatureConfig> flavorConstantsProvider,
      Provider<app.base2.ProvisionRepository> systemPropertiesMergerProvider,
      Provider<SsoMigrationManager> migrateLoginUseCaseProvider, Provider<Gson> gsonProvider,
      Provider<Integer> featureLevelProvider) {
    return new ApiConfigFactory(apiProvider, platformProvider, deviceInfoProvider, flavorConstantsProvider, systemPropertiesMergerProvider, migrateLoginUseCaseProvider, gsonProvider, featureLevelProvider);
  }

  /**
   * Takes resolved values instead of providers, so a caller that already holds the dependencies
   * can build a repository without wrapping them.
   */
  public static ProvisionRepository newInstance(SessionApi api,
      AuthPlatformResolver platform, DeviceInfoProvider deviceInfo,
      FeatureConfig flavorConstants, app.base2.ProvisionRepository systemPropertiesMerger,
      SsoMigrationManager migrateLoginUseCase, Gson gson, int featureLevel) {
    return new ProvisionRepository(api, platform, deviceInfo, flavorConstants, systemPropertiesMerger, migrateLoginUseCase, gson, featureLevel);
  }
}
