/*
 * Supplies the String that the module's provideEndpoint derives from UserPreferences.
 */
package app.di3;

import app.prefs2.UserPreferences;
import javax.inject.Provider;
import dagger.internal.Preconditions;

public final class PreferenceKeyFactory implements Provider<String> {
  private final AppModule module;

  private final Provider<UserPreferences> spProvider;

  public PreferenceKeyFactory(AppModule module,
      Provider<UserPreferences> spProvider) {
    this.module = module;
    this.spProvider = spProvider;
  }

  public static PreferenceKeyFactory create(AppModule module,
      Provider<UserPreferences> spProvider) {
    return new PreferenceKeyFactory(module, spProvider);
  }

  public static String providePreferenceKey(AppModule instance, UserPreferences sharedPrefs) {
    // A null from provideEndpoint raises NullPointerException here instead of being injected.
    return Preconditions.checkNotNullFromProvides(instance.provideEndpoint(sharedPrefs));
  }

  @Override
  public String get() {
    // Preferences are fetched on each call, so the String is recomputed every time get() runs.
    return providePreferenceKey(module, spProvider.get());
  }
}
