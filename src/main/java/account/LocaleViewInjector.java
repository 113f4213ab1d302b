package account;

import javax.inject.Provider;

import java.util.Locale;

import kotlinx.coroutines.flow.m0_2;

import app.login.viewmodel.LoginViewModelFactory;

public final class LocaleViewInjector {
  private Provider<LoginViewModelFactory> viewModelFactoryProvider;

  private Provider<m0_2<Locale>> preferredLocaleProvider;

  /**
   * Assigns the fragment fields directly, so AccountFragment must keep them visible to this
   * package. Any earlier value is overwritten.
   */
  public static void injectViewModelFactory(AccountFragment accountFragment,
      LoginViewModelFactory viewModelFactory) {
    accountFragment.viewModelFactory = viewModelFactory;
  }

  public static void injectPreferredLocale(AccountFragment accountFragment,
      m0_2<Locale> preferredLocale) {
    accountFragment.preferredLocale = preferredLocale;
  }
}
