/*
 * Wires a ProfileViewModel from nineteen collaborators. The constructor stores one javax.inject
 * Provider per collaborator, get calls each provider, and newInstance forwards the results
 * unchanged to the ProfileViewModel constructor. create is a static twin of the constructor that
 * takes the same nineteen providers in the same order. Apart from the stored providers, which are
 * final, no state lives in the factory or is shared between calls.
 */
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

import javax.inject.Provider;

import kotlinx.coroutines.flow.MutableStateFlow;

import kotlinx.coroutines.CoroutineDispatcher;

import zenralin.AccountRepository;

/**
 * Creates a new ProfileViewModel on every get(), from nineteen dependencies resolved at that
 * moment rather than when the factory is built. The field names do not always describe their
 * types: provisionRepositoryProvider holds a ConsentManager and transactionProvider holds a TvApi,
 * so go by the type when tracing wiring.
 */
public final class MemberViewModelFactory implements Provider<ProfileViewModel> {
  /**
   * All nineteen provider fields are final, assigned once in the constructor and read only in get.
   */
  private final Provider<MembersApi> membersDataAccessProvider;

  private final Provider<UserPreferences> sharedPrefsProvider;

  private final Provider<MemberAvailability> areMembersEnabledProvider;

  private final Provider<LanguageSettings> langHelperProvider;

  private final Provider<SsoLoginController> sessionInvalidatorProvider;

  private final Provider<StringFlowDelegate> newTranslationsEventProvider;

  private final Provider<ConsentManager> provisionRepositoryProvider;

  private final Provider<LogoutHandler> logOutUseCaseProvider;

  private final Provider<AccountRepository> accountManagerProvider;

  private final Provider<TranslationService> translatorProvider;

  private final Provider<PackagesFetcher> packagesManagerProvider;

  private final Provider<AssetLabelsProvider> assetLabelsProvider;

  private final Provider<ZenvotoHelper> zenvotoHelperProvider;

  private final Provider<MsqEntitlementsRepository> msqEntitlementsControllerProvider;

  /**
   * The CoroutineDispatcher is injected rather than chosen here, so the threads it uses are set by
   * whatever binding stands behind this provider.
   */
  private final Provider<CoroutineDispatcher> dispatcherProvider;

  /**
   * The injected flow is a MutableStateFlow of Integer, so the view model receives a flow it can
   * write to as well as read, and anyone else holding the same instance sees those writes.
   */
  private final Provider<MutableStateFlow<Integer>> _badgeEventProvider;

  private final Provider<TvApi> transactionProvider;

  private final Provider<PermissionChecker> permissionManagerProvider;

  private final Provider<FeatureConfig> flavorConstantsProvider;

  /**
   * Only stores the providers and calls none of them; a null provider is accepted here and only
   * fails with a NullPointerException when get calls it.
   */
  public MemberViewModelFactory(Provider<MembersApi> membersDataAccessProvider,
      Provider<UserPreferences> sharedPrefsProvider, Provider<MemberAvailability> areMembersEnabledProvider,
      Provider<LanguageSettings> langHelperProvider, Provider<SsoLoginController> sessionInvalidatorProvider,
      Provider<StringFlowDelegate> newTranslationsEventProvider, Provider<ConsentManager> provisionRepositoryProvider,
      Provider<LogoutHandler> logOutUseCaseProvider, Provider<AccountRepository> accountManagerProvider,
      Provider<TranslationService> translatorProvider, Provider<PackagesFetcher> packagesManagerProvider,
      Provider<AssetLabelsProvider> assetLabelsProvider, Provider<ZenvotoHelper> zenvotoHelperProvider,
      Provider<MsqEntitlementsRepository> msqEntitlementsControllerProvider,
      Provider<CoroutineDispatcher> dispatcherProvider, Provider<MutableStateFlow<Integer>> _badgeEventProvider,
      Provider<TvApi> transactionProvider, Provider<PermissionChecker> permissionManagerProvider,
      Provider<FeatureConfig> flavorConstantsProvider) {
    // The order of these assignments has no effect; only the order of the calls in get decides
    // when each dependency is resolved.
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
   * Takes exactly the constructor's parameters in the same order and adds nothing but the new
   * call.
   */
  public static MemberViewModelFactory create(Provider<MembersApi> membersDataAccessProvider,
      Provider<UserPreferences> sharedPrefsProvider, Provider<MemberAvailability> areMembersEnabledProvider,
      Provider<LanguageSettings> langHelperProvider, Provider<SsoLoginController> sessionInvalidatorProvider,
      Provider<StringFlowDelegate> newTranslationsEventProvider, Provider<ConsentManager> provisionRepositoryProvider,
      Provider<LogoutHandler> logOutUseCaseProvider, Provider<AccountRepository> accountManagerProvider,
      Provider<TranslationService> translatorProvider, Provider<PackagesFetcher> packagesManagerProvider,
      Provider<AssetLabelsProvider> assetLabelsProvider, Provider<ZenvotoHelper> zenvotoHelperProvider,
      Provider<MsqEntitlementsRepository> msqEntitlementsControllerProvider,
      Provider<CoroutineDispatcher> dispatcherProvider, Provider<MutableStateFlow<Integer>> _badgeEventProvider,
      Provider<TvApi> transactionProvider, Provider<PermissionChecker> permissionManagerProvider,
      Provider<FeatureConfig> flavorConstantsProvider) {
    // Every parameter has a different Provider type, and Java generic types are invariant, so
    // passing two of them in swapped order here fails to compile instead of wiring the wrong
    // dependency.
    return new MemberViewModelFactory(membersDataAccessProvider, sharedPrefsProvider, areMembersEnabledProvider, langHelperProvider, sessionInvalidatorProvider, newTranslationsEventProvider, provisionRepositoryProvider, logOutUseCaseProvider, accountManagerProvider, translatorProvider, packagesManagerProvider, assetLabelsProvider, zenvotoHelperProvider, msqEntitlementsControllerProvider, dispatcherProvider, _badgeEventProvider, transactionProvider, permissionManagerProvider, flavorConstantsProvider);
  }

  /**
   * Argument order here, in create and in get must match the ProfileViewModel constructor
   * parameter for parameter; adding or removing a dependency means changing all four places
   * together.
   */
  public static ProfileViewModel newInstance(MembersApi membersDataAccess, UserPreferences sharedPrefs,
      MemberAvailability areMembersEnabled, LanguageSettings langHelper, SsoLoginController sessionInvalidator,
      StringFlowDelegate newTranslationsEvent, ConsentManager provisionRepository, LogoutHandler logOutUseCase,
      AccountRepository accountManager, TranslationService translator, PackagesFetcher packagesManager,
      AssetLabelsProvider assetLabels, ZenvotoHelper zenvotoHelper,
      MsqEntitlementsRepository msqEntitlementsController, CoroutineDispatcher dispatcher,
      MutableStateFlow<Integer> _badgeEvent, TvApi transaction, PermissionChecker permissionManager,
      FeatureConfig flavorConstants) {
    // Being static and making no provider calls, this can build a ProfileViewModel from instances
    // already in hand; none of the nineteen arguments is checked, so a null reaches the
    // ProfileViewModel constructor as given.
    return new ProfileViewModel(membersDataAccess, sharedPrefs, areMembersEnabled, langHelper, sessionInvalidator, newTranslationsEvent, provisionRepository, logOutUseCase, accountManager, translator, packagesManager, assetLabels, zenvotoHelper, msqEntitlementsController, dispatcher, _badgeEvent, transaction, permissionManager, flavorConstants);
  }

  /**
   * If any provider's get throws, the exception propagates out of this method and no
   * ProfileViewModel is built, although the providers earlier in the list have already been called
   * by then.
   */
  @Override
  public ProfileViewModel get() {
    // Arguments are evaluated left to right, so membersDataAccessProvider is resolved first and
    // flavorConstantsProvider last. If resolving one dependency has side effects that another
    // relies on, reordering this list changes the outcome. Every call resolves all nineteen again,
    // and the result is always a newly constructed ProfileViewModel.
    return newInstance(membersDataAccessProvider.get(), sharedPrefsProvider.get(), areMembersEnabledProvider.get(), langHelperProvider.get(), sessionInvalidatorProvider.get(), newTranslationsEventProvider.get(), provisionRepositoryProvider.get(), logOutUseCaseProvider.get(), accountManagerProvider.get(), translatorProvider.get(), packagesManagerProvider.get(), assetLabelsProvider.get(), zenvotoHelperProvider.get(), msqEntitlementsControllerProvider.get(), dispatcherProvider.get(), _badgeEventProvider.get(), transactionProvider.get(), permissionManagerProvider.get(), flavorConstantsProvider.get());
  }
}
