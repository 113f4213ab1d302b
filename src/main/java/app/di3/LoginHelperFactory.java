/*
 * Yields a ParentalControl by calling the module's provideSettingsService with UserPreferences and
 * a RestApiFactory, then null-checks the result.
 */
package app.di3;

import app.di.prefs.RestApiFactory;
import app.prefs2.UserPreferences;
import javax.inject.Provider;
import dagger.internal.Preconditions;

public final class LoginHelperFactory implements Provider<ParentalControl> {
  private final AppModule module;

  /**
   * Supplies the UserPreferences that arrive as sharedPrefs, the first argument of
   * provideLoginHelper.
   */
  private final Provider<UserPreferences> spProvider;

  private final Provider<RestApiFactory> webRequestProvider;

  public LoginHelperFactory(AppModule module, Provider<UserPreferences> spProvider,
      Provider<RestApiFactory> webRequestProvider) {
    this.module = module;
    this.spProvider = spProvider;
    this.webRequestProvider = webRequestProvider;
  }

  public static LoginHelperFactory create(AppModule module,
      Provider<UserPreferences> spProvider,
      Provider<RestApiFactory> webRequestProvider) {
    return new LoginHelperFactory(module, spProvider, webRequestProvider);
  }

  public static ParentalControl provideLoginHelper(AppModule instance, UserPreferences sharedPrefs,
      RestApiFactory webRequest) {
    // A null from the module throws NullPointerException instead of being injected.
    return Preconditions.checkNotNullFromProvides(instance.provideSettingsService(sharedPrefs, webRequest));
  }

  @Override
  public ParentalControl get() {
    // Preferences are resolved before the RestApiFactory on every call, since nothing is cached.
    return provideLoginHelper(module, spProvider.get(), webRequestProvider.get());
  }
}
