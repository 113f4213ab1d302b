/*
 * Writes a given LoginViewModelFactory straight into the viewModelFactory field of an existing
 * AccountChangeFragment, replacing whatever value it held.
 */
package account;

import javax.inject.Provider;

import app.login.viewmodel.LoginViewModelFactory;

public final class ViewModelFactoryInjector {
  private Provider<LoginViewModelFactory> viewModelFactoryProvider;

  public static void injectViewModelFactory(AccountChangeFragment accountChangeFragment,
      LoginViewModelFactory viewModelFactory) {
    accountChangeFragment.viewModelFactory = viewModelFactory;
  }
}
