package app.base2;

import app.prefs2.UserPreferences;

import gd.a_2;

/**
 * Each get() builds a new AuthPlatformResolver from the platform String and preferences. The
 * String is passed through exactly as the provider returns it, without validation.
 */
public final class PlatformFactory implements a_2<AuthPlatformResolver> {
  private final a_2<String> platformProvider;

  private final a_2<UserPreferences> sharedPrefsProvider;

  public PlatformFactory(a_2<String> platformProvider,
      a_2<UserPreferences> sharedPrefsProvider) {
    this.platformProvider = platformProvider;
    this.sharedPrefsProvider = sharedPrefsProvider;
  }

  public static PlatformFactory create(a_2<String> platformProvider,
      a_2<UserPreferences> sharedPrefsProvider) {
    return new PlatformFactory(platformProvider, sharedPrefsProvider);
  }

  /**
   * Platform comes first, then preferences, matching the AuthPlatformResolver constructor.
   */
  public static AuthPlatformResolver newInstance(String platform, UserPreferences sharedPrefs) {
    return new AuthPlatformResolver(platform, sharedPrefs);
  }

  @Override
  public AuthPlatformResolver get() {
    return newInstance(platformProvider.get(), sharedPrefsProvider.get());
  }
}
