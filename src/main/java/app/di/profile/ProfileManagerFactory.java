/*
 * Supplies a LoginFlowListener by resolving seventeen stored providers and passing their values to
 * the createLoginFlowListener method of a LoginPresenterFactory module. get() is the only method
 * here that calls the providers; provideProfileManager can be called directly with ready-made
 * dependencies. The result is checked for null before it is returned, so a module that yields null
 * fails with a NullPointerException at lookup time.
 */
package app.di.profile;

import app.analytics.AnalyticsTracker;

import app.auth.LoginPrefsChecker;

import app.base2.BackoffEvent;

import app.base2.SessionHandler2;

import app.config.FeatureConfig;

import app.controllers.ProfileNotifier;

import app.di.prefs.BaseUrlHelper;

import app.di.prefs.DeviceInfo2;

import app.di.prefs.RestApiFactory;

import app.di3.PairingRepository;

import app.di3.PushRegistrar;

import app.di3.UserInfoRepository;

import app.zenvoto.ZenvotoHelper;

import app.login.LoginFlowListener;

import app.prefs2.RemoteConfig;

import app.prefs2.UserPreferences;

import app.tvapi.LoginApi;

import api.ConsentManager;

import javax.inject.Provider;

import dagger.internal.Preconditions;

public final class ProfileManagerFactory implements Provider<LoginFlowListener> {
  /**
   * The module instance is fixed at construction and shared by every get() call; only the
   * dependencies are resolved again on each call.
   */
  private LoginPresenterFactory module;

  private Provider<ProfileNotifier> profileControllerProvider;

  private Provider<RemoteConfig> remoteConfigProvider;

  private Provider<ZenvotoHelper> zenvotoHelperProvider;

  private Provider<UserPreferences> sharedPreferencesHelperProvider;

  /**
   * Several field names do not match the types they hold: this field holds an AnalyticsTracker,
   * memberSelectionUseCaseProvider a LoginPrefsChecker, utilitiesDataAccessProvider a
   * PushRegistrar, webRequestProvider a RestApiFactory, flavorConstantsProvider a FeatureConfig,
   * requestsHelperProvider a DeviceInfo2, paringTransactionProvider a LoginApi and loginProvider a
   * PairingRepository.
   */
  private Provider<AnalyticsTracker> appsFlyerManagerProvider;

  private Provider<LoginPrefsChecker> memberSelectionUseCaseProvider;

  private Provider<PushRegistrar> utilitiesDataAccessProvider;

  private Provider<UserInfoRepository> userInfoProvider;

  private Provider<BackoffEvent> backoffEventProvider;

  private Provider<SessionHandler2> tvApiSessionHandlerProvider;

  private Provider<RestApiFactory> webRequestProvider;

  private Provider<FeatureConfig> flavorConstantsProvider;

  private Provider<DeviceInfo2> requestsHelperProvider;

  private Provider<LoginApi> paringTransactionProvider;

  private Provider<PairingRepository> loginProvider;

  private Provider<BaseUrlHelper> baseUrlHelperProvider;

  private Provider<ConsentManager> provisionRepositoryProvider;

  /**
   * Only stores references; no provider is queried until get(), so building this factory creates
   * none of the dependencies.
   */
  public ProfileManagerFactory(LoginPresenterFactory module,
      Provider<ProfileNotifier> profileControllerProvider,
      Provider<RemoteConfig> remoteConfigProvider, Provider<ZenvotoHelper> zenvotoHelperProvider,
      Provider<UserPreferences> sharedPreferencesHelperProvider,
      Provider<AnalyticsTracker> appsFlyerManagerProvider,
      Provider<LoginPrefsChecker> memberSelectionUseCaseProvider,
      Provider<PushRegistrar> utilitiesDataAccessProvider,
      Provider<UserInfoRepository> userInfoProvider, Provider<BackoffEvent> backoffEventProvider,
      Provider<SessionHandler2> tvApiSessionHandlerProvider,
      Provider<RestApiFactory> webRequestProvider, Provider<FeatureConfig> flavorConstantsProvider,
      Provider<DeviceInfo2> requestsHelperProvider, Provider<LoginApi> paringTransactionProvider,
      Provider<PairingRepository> loginProvider, Provider<BaseUrlHelper> baseUrlHelperProvider,
      Provider<ConsentManager> provisionRepositoryProvider) {
    this.module = module;
    this.profileControllerProvider = profileControllerProvider;
    this.remoteConfigProvider = remoteConfigProvider;
    this.zenvotoHelperProvider = zenvotoHelperProvider;
    this.sharedPreferencesHelperProvider = sharedPreferencesHelperProvider;
    this.appsFlyerManagerProvider = appsFlyerManagerProvider;
    this.memberSelectionUseCaseProvider = memberSelectionUseCaseProvider;
    this.utilitiesDataAccessProvider = utilitiesDataAccessProvider;
    this.userInfoProvider = userInfoProvider;
    this.backoffEventProvider = backoffEventProvider;
    this.tvApiSessionHandlerProvider = tvApiSessionHandlerProvider;
    this.webRequestProvider = webRequestProvider;
    this.flavorConstantsProvider = flavorConstantsProvider;
    this.requestsHelperProvider = requestsHelperProvider;
    this.paringTransactionProvider = paringTransactionProvider;
    this.loginProvider = loginProvider;
    this.baseUrlHelperProvider = baseUrlHelperProvider;
    this.provisionRepositoryProvider = provisionRepositoryProvider;
  }

  /**
   * Every parameter after the module has a distinct declared type, so swapping two arguments fails
   * to compile unless one type extends the other. The order must match createLoginFlowListener,
   * which receives every dependency except the module itself.
   */
  public static LoginFlowListener provideProfileManager(LoginPresenterFactory module,
      ProfileNotifier profileNotifier, RemoteConfig remoteConfig, ZenvotoHelper zenvotoHelper,
      UserPreferences sharedPrefs, AnalyticsTracker analyticsTracker,
      LoginPrefsChecker loginPrefsChecker, PushRegistrar pushRegistrar,
      UserInfoRepository userInfoRepository, BackoffEvent backoffEvent,
      SessionHandler2 sessionHandler, RestApiFactory restApiFactory, FeatureConfig featureConfig,
      DeviceInfo2 deviceInfo, LoginApi loginApi, PairingRepository pairingRepository,
      BaseUrlHelper baseUrlHelper, ConsentManager consentManager) {
    return Preconditions.checkNotNull(module.createLoginFlowListener(profileNotifier, remoteConfig, zenvotoHelper, sharedPrefs, analyticsTracker, loginPrefsChecker, pushRegistrar, userInfoRepository, backoffEvent, sessionHandler, restApiFactory, featureConfig, deviceInfo, loginApi, pairingRepository, baseUrlHelper, consentManager));
  }

  @Override
  public LoginFlowListener get() {
    // Arguments are evaluated left to right, from profileControllerProvider to
    // provisionRepositoryProvider; if one provider throws, the later ones are not queried and no
    // listener is built.
    return provideProfileManager(module, profileControllerProvider.get(), remoteConfigProvider.get(), zenvotoHelperProvider.get(), sharedPreferencesHelperProvider.get(), appsFlyerManagerProvider.get(), memberSelectionUseCaseProvider.get(), utilitiesDataAccessProvider.get(), userInfoProvider.get(), backoffEventProvider.get(), tvApiSessionHandlerProvider.get(), webRequestProvider.get(), flavorConstantsProvider.get(), requestsHelperProvider.get(), paringTransactionProvider.get(), loginProvider.get(), baseUrlHelperProvider.get(), provisionRepositoryProvider.get());
  }
}
