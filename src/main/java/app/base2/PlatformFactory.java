/*
 * Builds an AuthPlatformResolver from a platform string and user preferences. A factory instance
 * holds one provider for each; every get pulls a fresh value from both and passes them to the
 * static newInstance, which callers can also use directly with values they already have.
 */
package app.base2;

import app.prefs2.UserPreferences;

import javax.inject.Provider;

public final class PlatformFactory implements Provider<AuthPlatformResolver> {
  private final Provider<String> platformProvider;

  private final Provider<UserPreferences> sharedPrefsProvider;

  public PlatformFactory(Provider<String> platformProvider,
      Provider<UserPreferences> sharedPrefsProvider) {
    this.platformProvider = platformProvider;
    this.sharedPrefsProvider = sharedPrefsProvider;
  }

  public static PlatformFactory create(Provider<String> platformProvider,
      Provider<UserPreferences> sharedPrefsProvider) {
    return new PlatformFactory(platformProvider, sharedPrefsProvider);
  }

  public static AuthPlatformResolver newInstance(String platform, UserPreferences sharedPrefs) {
    return new AuthPlatformResolver(platform, sharedPrefs);
  }

  @Override
  public AuthPlatformResolver get() {
    // The platform is read before the preferences, and each call makes a new resolver; nothing is
    // cached here.
    return newInstance(platformProvider.get(), sharedPrefsProvider.get());
  }
}
