/*
 * Produces a PushRegistrar by handing a RestApiFactory and the FeatureConfig to the module's
 * providePushRegistrar, and rejects a null result.
 */
package app.di3;

import app.config.FeatureConfig;
import app.di.prefs.RestApiFactory;
import javax.inject.Provider;
import dagger.internal.Preconditions;

public final class RequestBuilderFactory implements Provider<PushRegistrar> {
  private final AppModule module;

  private final Provider<RestApiFactory> webRequestProvider;

  private final Provider<FeatureConfig> flavorConstantsProvider;

  public RequestBuilderFactory(AppModule module, Provider<RestApiFactory> webRequestProvider,
      Provider<FeatureConfig> flavorConstantsProvider) {
    this.module = module;
    this.webRequestProvider = webRequestProvider;
    this.flavorConstantsProvider = flavorConstantsProvider;
  }

  public static RequestBuilderFactory create(AppModule module,
      Provider<RestApiFactory> webRequestProvider,
      Provider<FeatureConfig> flavorConstantsProvider) {
    return new RequestBuilderFactory(module, webRequestProvider, flavorConstantsProvider);
  }

  public static PushRegistrar provideRequestBuilder(AppModule instance, RestApiFactory webRequest,
      FeatureConfig flavorConstants) {
    // checkNotNullFromProvides throws NullPointerException on a null PushRegistrar, so the failure
    // surfaces at creation rather than at first use.
    return Preconditions.checkNotNullFromProvides(instance.providePushRegistrar(webRequest, flavorConstants));
  }

  @Override
  public PushRegistrar get() {
    // Both Providers are resolved on every call, RestApiFactory first. Nothing is cached, so each
    // get() invokes the module method again.
    return provideRequestBuilder(module, webRequestProvider.get(), flavorConstantsProvider.get());
  }
}
