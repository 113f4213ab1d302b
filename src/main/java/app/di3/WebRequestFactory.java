/*
 * Assembles a RestApiFactory from seven resolved inputs, among them two OkHttp interceptors and a
 * String, by passing them to the module's provideWebRequest. The constructor and create() only
 * store Providers. get() resolves all seven on each call and routes them through the static
 * provideWebRequest, which applies Dagger's null check. CacheManagerFactory, DataAccessFactory and
 * several other factories here take a Provider<RestApiFactory> as an input.
 */
package app.di3;

import android.app.Application;

import app.di.prefs.BaseUrlHelper;
import app.di.prefs.RestApiFactory;
import app.prefs2.DpConfigModel;
import javax.inject.Provider;
import http.UserAgentInterceptor;
import okhttp3.Interceptor;
import dagger.internal.Preconditions;

public final class WebRequestFactory implements Provider<RestApiFactory> {
  private final AppModule module;

  private final Provider<Application> applicationProvider;

  private final Provider<DpConfigModel> dpConfigModelProvider;

  /**
   * Typed as the plain OkHttp Interceptor, so any binding of that type fits this slot;
   * WebServiceFactory takes a Provider of the same type.
   */
  private final Provider<Interceptor> loggingInterceptorProvider;

  /**
   * Unlike the logging slot, this one asks for the specific UserAgentInterceptor class rather than
   * the general Interceptor type.
   */
  private final Provider<UserAgentInterceptor> userAgentInterceptorProvider;

  private final Provider<PairingComponent> componentProvider;

  private final Provider<BaseUrlHelper> baseUrlHelperProvider;

  /**
   * This is the only String input here. Any Provider<String> fits this slot, so the wiring alone
   * decides which value arrives.
   */
  private final Provider<String> endpointProvider;

  public WebRequestFactory(AppModule module, Provider<Application> applicationProvider,
      Provider<DpConfigModel> dpConfigModelProvider,
      Provider<Interceptor> loggingInterceptorProvider,
      Provider<UserAgentInterceptor> userAgentInterceptorProvider,
      Provider<PairingComponent> componentProvider,
      Provider<BaseUrlHelper> baseUrlHelperProvider, Provider<String> endpointProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
    this.dpConfigModelProvider = dpConfigModelProvider;
    this.loggingInterceptorProvider = loggingInterceptorProvider;
    this.userAgentInterceptorProvider = userAgentInterceptorProvider;
    this.componentProvider = componentProvider;
    this.baseUrlHelperProvider = baseUrlHelperProvider;
    this.endpointProvider = endpointProvider;
  }

  public static WebRequestFactory create(AppModule module,
      Provider<Application> applicationProvider,
      Provider<DpConfigModel> dpConfigModelProvider,
      Provider<Interceptor> loggingInterceptorProvider,
      Provider<UserAgentInterceptor> userAgentInterceptorProvider,
      Provider<PairingComponent> componentProvider,
      Provider<BaseUrlHelper> baseUrlHelperProvider, Provider<String> endpointProvider) {
    return new WebRequestFactory(module, applicationProvider, dpConfigModelProvider, loggingInterceptorProvider, userAgentInterceptorProvider, componentProvider, baseUrlHelperProvider, endpointProvider);
  }

  public static RestApiFactory provideWebRequest(AppModule instance, Application application,
      DpConfigModel dpConfigModel, Interceptor loggingInterceptor,
      UserAgentInterceptor userAgentInterceptor, PairingComponent component,
      BaseUrlHelper baseUrlHelper, String endpoint) {
    // checkNotNullFromProvides throws NullPointerException if the module returns null, so no
    // consumer receives a null RestApiFactory.
    return Preconditions.checkNotNullFromProvides(instance.provideWebRequest(application, dpConfigModel, loggingInterceptor, userAgentInterceptor, component, baseUrlHelper, endpoint));
  }

  @Override
  public RestApiFactory get() {
    // The seven Providers are resolved left to right in parameter order, ending with the String.
    // If an earlier Provider throws, the later ones are never called.
    return provideWebRequest(module, applicationProvider.get(), dpConfigModelProvider.get(), loggingInterceptorProvider.get(), userAgentInterceptorProvider.get(), componentProvider.get(), baseUrlHelperProvider.get(), endpointProvider.get());
  }
}
