package app.di3;

import app.config.FeatureConfig;
import app.di.prefs.RestApiFactory;
import gd.a_2;
import xb.e_2;

/**
 * Produces a PushRegistrar through the module's providePushRegistrar. It needs the RestApiFactory
 * type from WebRequestFactory and a FeatureConfig, and each get() calls the module again.
 */
public final class RequestBuilderFactory implements a_2<PushRegistrar> {
  private final AppModule module;

  private final a_2<RestApiFactory> webRequestProvider;

  private final a_2<FeatureConfig> flavorConstantsProvider;

  public RequestBuilderFactory(AppModule module, a_2<RestApiFactory> webRequestProvider,
      a_2<FeatureConfig> flavorConstantsProvider) {
    this.module = module;
    this.webRequestProvider = webRequestProvider;
    this.flavorConstantsProvider = flavorConstantsProvider;
  }

  public static RequestBuilderFactory create(AppModule module,
      a_2<RestApiFactory> webRequestProvider,
      a_2<FeatureConfig> flavorConstantsProvider) {
    return new RequestBuilderFactory(module, webRequestProvider, flavorConstantsProvider);
  }

  public static PushRegistrar provideRequestBuilder(AppModule instance, RestApiFactory webRequest,
      FeatureConfig flavorConstants) {
    return e_2.e(instance.providePushRegistrar(webRequest, flavorConstants));
  }

  @Override
  public PushRegistrar get() {
    return provideRequestBuilder(module, webRequestProvider.get(), flavorConstantsProvider.get());
  }
}
