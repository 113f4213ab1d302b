/*
 * Builds an AppComponent from ten resolved inputs by calling the module's provideAppComponent. The
 * inputs include the Application, feature config, preferences, a CoroutineScope, a logging
 * interceptor and three repositories. The constructor and create() only store Providers. get()
 * resolves every one on each call and delegates to the static provideWebService, which enforces
 * non-null. DpiFactory takes a Provider of the AppComponent type built here, and this class in
 * turn takes the PairingRepository type that SettingsFactory produces.
 */
package app.di3;

import android.app.Application;

import app.config.FeatureConfig;
import app.di.prefs.DeviceInfo2;
import app.zenvoto.ZenvotoHelper;
import app.prefs2.UserPreferences;
import api.ProvisionRepository;
import javax.inject.Provider;
import kotlinx.coroutines.CoroutineScope;
import s0.SettingsRepository;
import okhttp3.Interceptor;
import dagger.internal.Preconditions;

public final class WebServiceFactory implements Provider<AppComponent> {
  private final AppModule module;

  private final Provider<Application> applicationProvider;

  private final Provider<FeatureConfig> flavorConstantsKtProvider;

  private final Provider<UserPreferences> sharedPreferencesHelperProvider;

  /**
   * The CoroutineScope is passed through unchanged; this factory neither creates nor cancels it.
   */
  private final Provider<CoroutineScope> scopeProvider;

  private final Provider<Interceptor> loggingInterceptorProvider;

  private final Provider<DeviceInfo2> requestsHelperProvider;

  private final Provider<ZenvotoHelper> zenvotoHelperProvider;

  private final Provider<ProvisionRepository> provisionProvider;

  private final Provider<SettingsRepository> settingsManagerProvider;

  /**
   * Receives the PairingRepository type that SettingsFactory produces and passes it as the last
   * argument to the module.
   */
  private final Provider<PairingRepository> loginProvider;

  public WebServiceFactory(AppModule module, Provider<Application> applicationProvider,
      Provider<FeatureConfig> flavorConstantsKtProvider,
      Provider<UserPreferences> sharedPreferencesHelperProvider,
      Provider<CoroutineScope> scopeProvider,
      Provider<Interceptor> loggingInterceptorProvider,
      Provider<DeviceInfo2> requestsHelperProvider, Provider<ZenvotoHelper> zenvotoHelperProvider,
      Provider<ProvisionRepository> provisionProvider,
      Provider<SettingsRepository> settingsManagerProvider,
      Provider<PairingRepository> loginProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
    this.flavorConstantsKtProvider = flavorConstantsKtProvider;
    this.sharedPreferencesHelperProvider = sharedPreferencesHelperProvider;
    this.scopeProvider = scopeProvider;
    this.loggingInterceptorProvider = loggingInterceptorProvider;
    this.requestsHelperProvider = requestsHelperProvider;
    this.zenvotoHelperProvider = zenvotoHelperProvider;
    this.provisionProvider = provisionProvider;
    this.settingsManagerProvider = settingsManagerProvider;
    this.loginProvider = loginProvider;
  }

  public static WebServiceFactory create(AppModule module,
      Provider<Application> applicationProvider,
      Provider<FeatureConfig> flavorConstantsKtProvider,
      Provider<UserPreferences> sharedPreferencesHelperProvider,
      Provider<CoroutineScope> scopeProvider,
      Provider<Interceptor> loggingInterceptorProvider,
      Provider<DeviceInfo2> requestsHelperProvider, Provider<ZenvotoHelper> zenvotoHelperProvider,
      Provider<ProvisionRepository> provisionProvider,
      Provider<SettingsRepository> settingsManagerProvider,
      Provider<PairingRepository> loginProvider) {
    return new WebServiceFactory(module, applicationProvider, flavorConstantsKtProvider, sharedPreferencesHelperProvider, scopeProvider, loggingInterceptorProvider, requestsHelperProvider, zenvotoHelperProvider, provisionProvider, settingsManagerProvider, loginProvider);
  }

  public static AppComponent provideWebService(AppModule instance, Application application,
      FeatureConfig flavorConstantsKt, UserPreferences sharedPreferencesHelper, CoroutineScope scope,
      Interceptor loggingInterceptor, DeviceInfo2 requestsHelper,
      ZenvotoHelper zenvotoHelper, ProvisionRepository provision, SettingsRepository settingsManager,
      PairingRepository login) {
    // A null AppComponent from the module throws NullPointerException here instead of being
    // injected.
    return Preconditions.checkNotNullFromProvides(instance.provideAppComponent(application, flavorConstantsKt, sharedPreferencesHelper, scope, loggingInterceptor, requestsHelper, zenvotoHelper, provision, settingsManager, login));
  }

  @Override
  public AppComponent get() {
    // All ten Providers resolve left to right on each call, Application first and
    // PairingRepository last. Nothing is cached, so every get() runs the module method again.
    return provideWebService(module, applicationProvider.get(), flavorConstantsKtProvider.get(), sharedPreferencesHelperProvider.get(), scopeProvider.get(), loggingInterceptorProvider.get(), requestsHelperProvider.get(), zenvotoHelperProvider.get(), provisionProvider.get(), settingsManagerProvider.get(), loginProvider.get());
  }
}
