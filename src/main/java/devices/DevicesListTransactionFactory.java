/*
 * Builds a new DevicesListViewModel on every get() call from a DeviceRepository and user
 * preferences, each fetched from its provider at that moment. The constructor and create only
 * store the two providers, and newInstance does the construction.
 */
package devices;

import app.prefs2.UserPreferences;

import app.tvapi.DeviceRepository;

import javax.inject.Provider;

public final class DevicesListTransactionFactory implements Provider<DevicesListViewModel> {
  private final Provider<DeviceRepository> devicesListTransactionProvider;

  private final Provider<UserPreferences> sharedPrefsProvider;

  public DevicesListTransactionFactory(
      Provider<DeviceRepository> devicesListTransactionProvider,
      Provider<UserPreferences> sharedPrefsProvider) {
    this.devicesListTransactionProvider = devicesListTransactionProvider;
    this.sharedPrefsProvider = sharedPrefsProvider;
  }

  /**
   * Both providers are asked again on every call, so whether view models share a repository or
   * preferences depends on how those providers are scoped.
   */
  @Override
  public DevicesListViewModel get() {
    return newInstance(devicesListTransactionProvider.get(), sharedPrefsProvider.get());
  }

  public static DevicesListTransactionFactory create(
      Provider<DeviceRepository> devicesListTransactionProvider,
      Provider<UserPreferences> sharedPrefsProvider) {
    return new DevicesListTransactionFactory(devicesListTransactionProvider, sharedPrefsProvider);
  }

  public static DevicesListViewModel newInstance(
      DeviceRepository getDevicesListTransaction, UserPreferences sharedPrefs) {
    return new DevicesListViewModel(getDevicesListTransaction, sharedPrefs);
  }
}
