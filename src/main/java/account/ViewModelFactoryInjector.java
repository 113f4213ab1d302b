package account;

import gd.a_2;

import app.login.viewmodel.LoginViewModelFactory;

public final class ViewModelFactoryInjector {
  private a_2<LoginViewModelFactory> viewModelFactoryProvider;

  /**
   * Overwrites accountChangeFragment.viewModelFactory directly, and no null check is made.
   */
  public static void injectViewModelFactory(AccountChangeFragment accountChangeFragment,
      LoginViewModelFactory viewModelFactory) {
    accountChangeFragment.viewModelFactory = viewModelFactory;
  }
}
