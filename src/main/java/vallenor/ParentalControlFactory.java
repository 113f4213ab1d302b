/*
 * Builds a new ParentalControlChecker on every get() call from settings, an enabled flag and a
 * ParentalControl instance. Each is taken from its provider at that moment and passed through the
 * static newInstance to the constructor.
 */
package vallenor;

import javax.inject.Provider;

import app.di3.ParentalControl;

import s0.SettingsRepository;

public final class ParentalControlFactory implements Provider<ParentalControlChecker> {
  private final Provider<SettingsRepository> settingsManagerProvider;

  /**
   * This provider supplies a boxed Boolean that is unboxed for newInstance's boolean parameter, so
   * a null from it makes get() throw NullPointerException.
   */
  private final Provider<Boolean> parentalControlEnabledProvider;

  private final Provider<ParentalControl> parentalControlDataAccessProvider;

  public ParentalControlFactory(
      Provider<SettingsRepository> settingsManagerProvider,
      Provider<Boolean> parentalControlEnabledProvider,
      Provider<ParentalControl> parentalControlDataAccessProvider) {
    this.settingsManagerProvider = settingsManagerProvider;
    this.parentalControlEnabledProvider = parentalControlEnabledProvider;
    this.parentalControlDataAccessProvider = parentalControlDataAccessProvider;
  }

  /**
   * The checker receives a fixed boolean, not the provider. A later change in the provider's value
   * therefore reaches only checkers built after that change.
   */
  @Override
  public ParentalControlChecker get() {
    return newInstance(settingsManagerProvider.get(), parentalControlEnabledProvider.get(), parentalControlDataAccessProvider.get());
  }

  public static ParentalControlFactory create(
      Provider<SettingsRepository> settingsManagerProvider,
      Provider<Boolean> parentalControlEnabledProvider,
      Provider<ParentalControl> parentalControlDataAccessProvider) {
    return new ParentalControlFactory(settingsManagerProvider, parentalControlEnabledProvider, parentalControlDataAccessProvider);
  }

  public static ParentalControlChecker newInstance(
      SettingsRepository settingsManager, boolean parentalControlEnabled,
      ParentalControl parentalControlDataAccess) {
    return new ParentalControlChecker(settingsManager, parentalControlEnabled, parentalControlDataAccess);
  }
}
