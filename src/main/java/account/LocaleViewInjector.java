/*
 * Sets two fields on an AccountFragment from outside the fragment: the LoginViewModelFactory and
 * the StateFlow of preferred Locale. Each static method writes one field directly, so the fragment
 * must exist before either is called.
 */
package account;

import javax.inject.Provider;

import java.util.Locale;

import kotlinx.coroutines.flow.StateFlow;

import app.login.viewmodel.LoginViewModelFactory;

public final class LocaleViewInjector {
  private Provider<LoginViewModelFactory> viewModelFactoryProvider;

  private Provider<StateFlow<Locale>> preferredLocaleProvider;

  public static void injectViewModelFactory(AccountFragment accountFragment,
      LoginViewModelFactory viewModelFactory) {
    accountFragment.viewModelFactory = viewModelFactory;
  }

  public static void injectPreferredLocale(AccountFragment accountFragment,
      StateFlow<Locale> preferredLocale) {
    accountFragment.preferredLocale = preferredLocale;
  }
}
