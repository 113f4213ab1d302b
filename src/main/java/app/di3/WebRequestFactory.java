package app.di3;

import android.app.Application;

import app.di.prefs.BaseUrlHelper;
import app.di.prefs.RestApiFactory;
import app.prefs2.DpConfigModel;
import app.ui.AppComponentProvider;
import gd.a_2;
import http.UserAgentInterceptor;
import wd.w_2;
import xb.e_2;

/**
 * Builds the RestApiFactory type that most factories here take as input. Each get() calls the
 * module again, so sharing one instance depends on scoping outside this class.
 */
public final class WebRequestFactory implements a_2<RestApiFactory> {
  private final AppModule module;

  private final a_2<Application> applicationProvider;

  private final a_2<DpConfigModel> dpConfigModelProvider;

  private final a_2<w_2> loggingInterceptorProvider;

  private final a_2<UserAgentInterceptor> userAgentInterceptorProvider;

  private final a_2<AppComponentProvider> componentProvider;

  private final a_2<BaseUrlHelper> baseUrlHelperProvider;

  /**
   * This is the only String input here. Any a_2<String> fits this slot, so the wiring alone
   * decides which value arrives.
   */
  private final a_2<String> endpointProvider;

  public WebRequestFactory(AppModule module, a_2<Application> applicationProvider,
      a_2<DpConfigModel> dpConfigModelProvider,
      a_2<w_2> loggingInterceptorProvider,
      a_2<UserAgentInterceptor> userAgentInterceptorProvider,
      a_2<AppComponentProvider> componentProvider,
      a_2<BaseUrlHelper> baseUrlHelperProvider, a_2<String> endpointProvider) {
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
      a_2<Application> applicationProvider,
      a_2<DpConfigModel> dpConfigModelProvider,
      a_2<w_2> loggingInterceptorProvider,
      a_2<UserAgentInterceptor> userAgentInterceptorProvider,
      a_2<AppComponentProvider> componentProvider,
      a_2<BaseUrlHelper> baseUrlHelperProvider, a_2<String> endpointProvider) {
    return new WebRequestFactory(module, applicationProvider, dpConfigModelProvider, loggingInterceptorProvider, userAgentInterceptorProvider, componentProvider, baseUrlHelperProvider, endpointProvider);
  }

  public static RestApiFactory provideWebRequest(AppModule instance, Application application,
      DpConfigModel dpConfigModel, w_2 loggingInterceptor,
      UserAgentInterceptor userAgentInterceptor, AppComponentProvider component,
      BaseUrlHelper baseUrlHelper, String endpoint) {
    return e_2.e(instance.provideWebRequest(application, dpConfigModel, loggingInterceptor, userAgentInterceptor, component, baseUrlHelper, endpoint));
  }

  @Override
  public RestApiFactory get() {
    // Arguments resolve left to right, so applicationProvider is asked before endpointProvider.
    return provideWebRequest(module, applicationProvider.get(), dpConfigModelProvider.get(), loggingInterceptorProvider.get(), userAgentInterceptorProvider.get(), componentProvider.get(), baseUrlHelperProvider.get(), endpointProvider.get());
  }
}
