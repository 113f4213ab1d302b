package app.di3;

import android.app.Application;

import app.config.FeatureConfig;
import app.di.prefs.DeviceInfo2;
import app.zenvoto.ZenvotoHelper;
import app.prefs2.UserPreferences;
import api.ProvisionRepository;
import gd.a_2;
import pd.m0_2;
import s0.SettingsRepository;
import wd.w_2;
import xb.e_2;

/**
 * Assembles the AppComponent from the module and ten providers, among them the PairingRepository
 * type that SettingsFactory yields. Nothing is stored here, so every get() calls the module again.
 */
public final class WebServiceFactory implements a_2<AppComponent> {
  private final AppModule module;

  private final a_2<Application> applicationProvider;

  private final a_2<FeatureConfig> flavorConstantsKtProvider;

  private final a_2<UserPreferences> sharedPreferencesHelperProvider;

  private final a_2<m0_2> scopeProvider;

  private final a_2<w_2> loggingInterceptorProvider;

  private final a_2<DeviceInfo2> requestsHelperProvider;

  private final a_2<ZenvotoHelper> zenvotoHelperProvider;

  private final a_2<ProvisionRepository> provisionProvider;

  private final a_2<SettingsRepository> settingsManagerProvider;

  private final a_2<PairingRepository> loginProvider;

  public WebServiceFactory(AppModule module, a_2<Application> applicationProvider,
      a_2<FeatureConfig> flavorConstantsKtProvider,
      a_2<UserPreferences> sharedPreferencesHelperProvider,
      a_2<m0_2> scopeProvider,
      a_2<w_2> loggingInterceptorProvider,
      a_2<DeviceInfo2> requestsHelperProvider, a_2<ZenvotoHelper> zenvotoHelperProvider,
      a_2<ProvisionRepository> provisionProvider,
      a_2<SettingsRepository> settingsManagerProvider,
      a_2<PairingRepository> loginProvider) {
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
      a_2<Application> applicationProvider,
      a_2<FeatureConfig> flavorConstantsKtProvider,
      a_2<UserPreferences> sharedPreferencesHelperProvider,
      a_2<m0_2> scopeProvider,
      a_2<w_2> loggingInterceptorProvider,
      a_2<DeviceInfo2> requestsHelperProvider, a_2<ZenvotoHelper> zenvotoHelperProvider,
      a_2<ProvisionRepository> provisionProvider,
      a_2<SettingsRepository> settingsManagerProvider,
      a_2<PairingRepository> loginProvider) {
    return new WebServiceFactory(module, applicationProvider, flavorConstantsKtProvider, sharedPreferencesHelperProvider, scopeProvider, loggingInterceptorProvider, requestsHelperProvider, zenvotoHelperProvider, provisionProvider, settingsManagerProvider, loginProvider);
  }

  /**
   * Static path for callers that already hold plain values. get() routes through it too, so both
   * paths reach the same provideAppComponent call.
   */
  public static AppComponent provideWebService(AppModule instance, Application application,
      FeatureConfig flavorConstantsKt, UserPreferences sharedPreferencesHelper, m0_2 scope,
      w_2 loggingInterceptor, DeviceInfo2 requestsHelper,
      ZenvotoHelper zenvotoHelper, ProvisionRepository provision, SettingsRepository settingsManager,
      PairingRepository login) {
    return e_2.e(instance.provideAppComponent(application, flavorConstantsKt, sharedPreferencesHelper, scope, loggingInterceptor, requestsHelper, zenvotoHelper, provision, settingsManager, login));
  }

  @Override
  public AppComponent get() {
    // Java evaluates arguments left to right, so the providers are asked in field order, from
    // applicationProvider to loginProvider. A provider that throws stops the call before the later
    // ones run.
    return provideWebService(module, applicationProvider.get(), flavorConstantsKtProvider.get(), sharedPreferencesHelperProvider.get(), scopeProvider.get(), loggingInterceptorProvider.get(), requestsHelperProvider.get(), zenvotoHelperProvider.get(), provisionProvider.get(), settingsManagerProvider.get(), loginProvider.get());
  }
}
