package app.di3;

import app.di.prefs.RestApiFactory;
import app.prefs2.UserPreferences;
import gd.a_2;
import xb.e_2;

/**
 * Produces ParentalControl through the module's provideSettingsService. The parameters come as
 * preferences, then webRequest, which is the reverse of CacheManagerFactory and SettingsFactory,
 * so check the order when rewiring.
 */
public final class LoginHelperFactory implements a_2<ParentalControl> {
  private final AppModule module;

  private final a_2<UserPreferences> spProvider;

  private final a_2<RestApiFactory> webRequestProvider;

  public LoginHelperFactory(AppModule module, a_2<UserPreferences> spProvider,
      a_2<RestApiFactory> webRequestProvider) {
    this.module = module;
    this.spProvider = spProvider;
    this.webRequestProvider = webRequestProvider;
  }

  public static LoginHelperFactory create(AppModule module,
      a_2<UserPreferences> spProvider,
      a_2<RestApiFactory> webRequestProvider) {
    return new LoginHelperFactory(module, spProvider, webRequestProvider);
  }

  public static ParentalControl provideLoginHelper(AppModule instance, UserPreferences sharedPrefs,
      RestApiFactory webRequest) {
    return e_2.e(instance.provideSettingsService(sharedPrefs, webRequest));
  }

  @Override
  public ParentalControl get() {
    return provideLoginHelper(module, spProvider.get(), webRequestProvider.get());
  }
}
