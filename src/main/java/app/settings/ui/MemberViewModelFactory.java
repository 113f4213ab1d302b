package app.settings.ui;

import app.auth.LogoutHandler;
import app.auth.SsoLoginController;

import app.config.FeatureConfig;

import app.controllers.MsqEntitlementsRepository;

import app.di3.MembersApi;
import app.di3.PermissionChecker;
import app.di3.TranslationService;

import app.ds.timelabel.AssetLabelsProvider;

import app.zenvoto.ZenvotoHelper;

import app.language.LanguageSettings;

import app.member.MemberAvailability;

import app.packages.ui.PackagesFetcher;

import app.prefs2.UserPreferences;

import app.translations.StringFlowDelegate;

import app.tvapi.TvApi;

import api.ConsentManager;

import gd.a_2;

import kotlinx.coroutines.flow.y_2;

import pd.i0_2;

import zenralin.AccountRepository;

/**
 * Creates a new SettingsViewModel on every get(), from nineteen dependencies resolved at that
 * moment rather than when the factory is built. The field names do not always describe their
 * types: provisionRepositoryProvider holds a ConsentManager and transactionProvider holds a TvApi,
 * so go by the type when tracing wiring.
 */
public final class MemberViewModelFactory implements a_2<SettingsViewModel> {
  private final a_2<MembersApi> membersDataAccessProvider;

  private final a_2<UserPreferences> sharedPrefsProvider;

  private final a_2<MemberAvailability> areMembersEnabledProvider;

  private final a_2<LanguageSettings> langHelperProvider;

  private final a_2<SsoLoginController> sessionInvalidatorProvider;

  private final a_2<StringFlowDelegate> newTranslationsEventProvider;

  private final a_2<ConsentManager> provisionRepositoryProvider;

  private final a_2<LogoutHandler> logOutUseCaseProvider;

  private final a_2<AccountRepository> accountManagerProvider;

  private final a_2<TranslationService> translatorProvider;

  private final a_2<PackagesFetcher> packagesManagerProvider;

  private final a_2<AssetLabelsProvider> assetLabelsProvider;

  private final a_2<ZenvotoHelper> zenvotoHelperProvider;

  private final a_2<MsqEntitlementsRepository> msqEntitlementsControllerProvider;

  private final a_2<i0_2> dispatcherProvider;

  private final a_2<y_2<Integer>> _badgeEventProvider;

  private final a_2<TvApi> transactionProvider;

  private final a_2<PermissionChecker> permissionManagerProvider;

  private final a_2<FeatureConfig> flavorConstantsProvider;

  /**
   * Only stores the nineteen objects; none of their get() methods is called here, so building the
   * factory resolves nothing.
   */
  public MemberViewModelFactory(a_2<MembersApi> membersDataAccessProvider,
      a_2<UserPreferences> sharedPrefsProvider, a_2<MemberAvailability> areMembersEnabledProvider,
      a_2<LanguageSettings> langHelperProvider, a_2<SsoLoginController> sessionInvalidatorProvider,
      a_2<StringFlowDelegate> newTranslationsEventProvider, a_2<ConsentManager> provisionRepositoryProvider,
      a_2<LogoutHandler> logOutUseCaseProvider, a_2<AccountRepository> accountManagerProvider,
      a_2<TranslationService> translatorProvider, a_2<PackagesFetcher> packagesManagerProvider,
      a_2<AssetLabelsProvider> assetLabelsProvider, a_2<ZenvotoHelper> zenvotoHelperProvider,
      a_2<MsqEntitlementsRepository> msqEntitlementsControllerProvider,
      a_2<i0_2> dispatcherProvider, a_2<y_2<Integer>> _badgeEventProvider,
      a_2<TvApi> transactionProvider, a_2<PermissionChecker> permissionManagerProvider,
      a_2<FeatureConfig> flavorConstantsProvider) {
    this.membersDataAccessProvider = membersDataAccessProvider;
    this.sharedPrefsProvider = sharedPrefsProvider;
    this.areMembersEnabledProvider = areMembersEnabledProvider;
    this.langHelperProvider = langHelperProvider;
    this.sessionInvalidatorProvider = sessionInvalidatorProvider;
    this.newTranslationsEventProvider = newTranslationsEventProvider;
    this.provisionRepositoryProvider = provisionRepositoryProvider;
    this.logOutUseCaseProvider = logOutUseCaseProvider;
    this.accountManagerProvider = accountManagerProvider;
    this.translatorProvider = translatorProvider;
    this.packagesManagerProvider = packagesManagerProvider;
    this.assetLabelsProvider = assetLabelsProvider;
    this.zenvotoHelperProvider = zenvotoHelperProvider;
    this.msqEntitlementsControllerProvider = msqEntitlementsControllerProvider;
    this.dispatcherProvider = dispatcherProvider;
    this._badgeEventProvider = _badgeEventProvider;
    this.transactionProvider = transactionProvider;
    this.permissionManagerProvider = permissionManagerProvider;
    this.flavorConstantsProvider = flavorConstantsProvider;
  }

  /**
   * Same as the constructor. It is kept static so generated or external wiring can create the
   * factory without calling new.
   */
  public static MemberViewModelFactory create(a_2<MembersApi> membersDataAccessProvider,
      a_2<UserPreferences> sharedPrefsProvider, a_2<MemberAvailability> areMembersEnabledProvider,
      a_2<LanguageSettings> langHelperProvider, a_2<SsoLoginController> sessionInvalidatorProvider,
      a_2<StringFlowDelegate> newTranslationsEventProvider, a_2<ConsentManager> provisionRepositoryProvider,
      a_2<LogoutHandler> logOutUseCaseProvider, a_2<AccountRepository> accountManagerProvider,
      a_2<TranslationService> translatorProvider, a_2<PackagesFetcher> packagesManagerProvider,
      a_2<AssetLabelsProvider> assetLabelsProvider, a_2<ZenvotoHelper> zenvotoHelperProvider,
      a_2<MsqEntitlementsRepository> msqEntitlementsControllerProvider,
      a_2<i0_2> dispatcherProvider, a_2<y_2<Integer>> _badgeEventProvider,
      a_2<TvApi> transactionProvider, a_2<PermissionChecker> permissionManagerProvider,
      a_2<FeatureConfig> flavorConstantsProvider) {
    return new MemberViewModelFactory(membersDataAccessProvider, sharedPrefsProvider, areMembersEnabledProvider, langHelperProvider, sessionInvalidatorProvider, newTranslationsEventProvider, provisionRepositoryProvider, logOutUseCaseProvider, accountManagerProvider, translatorProvider, packagesManagerProvider, assetLabelsProvider, zenvotoHelperProvider, msqEntitlementsControllerProvider, dispatcherProvider, _badgeEventProvider, transactionProvider, permissionManagerProvider, flavorConstantsProvider);
  }

  /**
   * Argument order here, in create and in get must match the SettingsViewModel constructor
   * parameter for parameter; adding or removing a dependency means changing all four places
   * together.
   */
  public static SettingsViewModel newInstance(MembersApi membersDataAccess, UserPreferences sharedPrefs,
      MemberAvailability areMembersEnabled, LanguageSettings langHelper, SsoLoginController sessionInvalidator,
      StringFlowDelegate newTranslationsEvent, ConsentManager provisionRepository, LogoutHandler logOutUseCase,
      AccountRepository accountManager, TranslationService translator, PackagesFetcher packagesManager,
      AssetLabelsProvider assetLabels, ZenvotoHelper zenvotoHelper,
      MsqEntitlementsRepository msqEntitlementsController, i0_2 dispatcher,
      y_2<Integer> _badgeEvent, TvApi transaction, PermissionChecker permissionManager,
      FeatureConfig flavorConstants) {
    return new SettingsViewModel(membersDataAccess, sharedPrefs, areMembersEnabled, langHelper, sessionInvalidator, newTranslationsEvent, provisionRepository, logOutUseCase, accountManager, translator, packagesManager, assetLabels, zenvotoHelper, msqEntitlementsController, dispatcher, _badgeEvent, transaction, permissionManager, flavorConstants);
  }

  @Override
  public SettingsViewModel get() {
    // Arguments are evaluated left to right, so membersDataAccessProvider is resolved first and
    // flavorConstantsProvider last. If resolving one dependency has side effects that another
    // relies on, reordering this list changes the outcome. Every call resolves all nineteen again,
    // and the result is always a newly constructed SettingsViewModel.
    return newInstance(membersDataAccessProvider.get(), sharedPrefsProvider.get(), areMembersEnabledProvider.get(), langHelperProvider.get(), sessionInvalidatorProvider.get(), newTranslationsEventProvider.get(), provisionRepositoryProvider.get(), logOutUseCaseProvider.get(), accountManagerProvider.get(), translatorProvider.get(), packagesManagerProvider.get(), assetLabelsProvider.get(), zenvotoHelperProvider.get(), msqEntitlementsControllerProvider.get(), dispatcherProvider.get(), _badgeEventProvider.get(), transactionProvider.get(), permissionManagerProvider.get(), flavorConstantsProvider.get());
  }
}
