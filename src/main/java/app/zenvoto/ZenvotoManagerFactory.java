/*
 * Wires eight providers into ZenvotoModule.provideZenvotoHelper through a stored module reference.
 * get resolves every provider in field order. provideZenvotoManager then passes the values to the
 * module in that same order and throws NullPointerException through checkNotNullFromProvides if
 * the module returns null. Three of the inputs are MutableStateFlow instances, carrying deep link
 * actions wrapped in Consumable, badge counts and login strings. When the bindings hand out shared
 * instances, the helper and any other holder of those flows read and write the same state.
 */
package app.zenvoto;

import android.app.Application;

import app.csat.DeepLinkAction2;

import app.csat.DeepLinkParser;

import app.norvator.tv.norvator.model.consumable.Consumable;

import app.prefs2.UserPreferences;

import kotlinx.coroutines.flow.MutableStateFlow;

import kotlinx.coroutines.CoroutineScope;

import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies the ZenvotoHelper that the module builds from the application, event and badge flows,
 * deep link parser, preferences, scope, credentials provider and login flow.
 */
public final class ZenvotoManagerFactory implements Provider {
  private final ZenvotoModule module;
  private final Provider<Application> applicationProvider;
  /**
   * Carries DeepLinkAction2 values wrapped in Consumable; the flow is passed to the module as is.
   */
  private final Provider<MutableStateFlow<Consumable<DeepLinkAction2>>> zenvotoEventFlowProvider;
  private final Provider<DeepLinkParser> zenvotoEventBuilderProvider;
  private final Provider<UserPreferences> sharedPrefProvider;
  /**
   * Its type matches the flow that BadgeEventFlowFactory supplies from provideBadgeFlow.
   */
  private final Provider<MutableStateFlow<Integer>> badgeEventProvider;
  private final Provider<CoroutineScope> scopeProvider;
  /**
   * Its type matches what ZenvotoCredentialsFactory supplies, built from a field id and an app id.
   */
  private final Provider<CredentialsProviderImpl> zenvotoCredentialsProviderImplProvider;
  private final Provider<MutableStateFlow<String>> loginEventProvider;
  public ZenvotoManagerFactory(ZenvotoModule module, Provider<Application> applicationProvider,
      Provider<MutableStateFlow<Consumable<DeepLinkAction2>>> zenvotoEventFlowProvider,
      Provider<DeepLinkParser> zenvotoEventBuilderProvider,
      Provider<UserPreferences> sharedPrefProvider,
      Provider<MutableStateFlow<Integer>> badgeEventProvider, Provider<CoroutineScope> scopeProvider,
      Provider<CredentialsProviderImpl> zenvotoCredentialsProviderImplProvider,
      Provider<MutableStateFlow<String>> loginEventProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
    this.zenvotoEventFlowProvider = zenvotoEventFlowProvider;
    this.zenvotoEventBuilderProvider = zenvotoEventBuilderProvider;
    this.sharedPrefProvider = sharedPrefProvider;
    this.badgeEventProvider = badgeEventProvider;
    this.scopeProvider = scopeProvider;
    this.zenvotoCredentialsProviderImplProvider = zenvotoCredentialsProviderImplProvider;
    this.loginEventProvider = loginEventProvider;
  }
  public static ZenvotoManagerFactory create(ZenvotoModule module,
      Provider<Application> applicationProvider,
      Provider<MutableStateFlow<Consumable<DeepLinkAction2>>> zenvotoEventFlowProvider,
      Provider<DeepLinkParser> zenvotoEventBuilderProvider,
      Provider<UserPreferences> sharedPrefProvider,
      Provider<MutableStateFlow<Integer>> badgeEventProvider, Provider<CoroutineScope> scopeProvider,
      Provider<CredentialsProviderImpl> zenvotoCredentialsProviderImplProvider,
      Provider<MutableStateFlow<String>> loginEventProvider) {
    return new ZenvotoManagerFactory(module, applicationProvider, zenvotoEventFlowProvider, zenvotoEventBuilderProvider, sharedPrefProvider, badgeEventProvider, scopeProvider, zenvotoCredentialsProviderImplProvider, loginEventProvider);
  }
  /**
   * Arguments are forwarded by position. All eight parameters have distinct types, and the three
   * flows differ in element type, so a mix-up in argument order fails to compile.
   */
  public static ZenvotoHelper provideZenvotoManager(ZenvotoModule module, Application application,
      MutableStateFlow<Consumable<DeepLinkAction2>> zenvotoEventFlow,
      DeepLinkParser zenvotoEventBuilder, UserPreferences sharedPref,
      MutableStateFlow<Integer> badgeEvent, CoroutineScope scope,
      CredentialsProviderImpl zenvotoCredentialsProviderImpl, MutableStateFlow<String> loginEvent) {
    return Preconditions.checkNotNullFromProvides(module.provideZenvotoHelper(application, zenvotoEventFlow, zenvotoEventBuilder, sharedPref, badgeEvent, scope, zenvotoCredentialsProviderImpl, loginEvent));
  }
  /**
   * Caches nothing, so every get resolves all eight providers and calls the module again.
   */
  @Override public ZenvotoHelper get() {
    return provideZenvotoManager(module, applicationProvider.get(), zenvotoEventFlowProvider.get(), zenvotoEventBuilderProvider.get(), sharedPrefProvider.get(), badgeEventProvider.get(), scopeProvider.get(), zenvotoCredentialsProviderImplProvider.get(), loginEventProvider.get());
  }
}
