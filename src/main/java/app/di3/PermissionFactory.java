/*
 * Builds the PermissionChecker from the Application, UserPreferences and DpConfigModel through the
 * module's providePermissionManager. This is the PermissionChecker type that CacheManagerFactory
 * takes as its fourth input.
 */
package app.di3;

import android.app.Application;

import app.prefs2.DpConfigModel;
import app.prefs2.UserPreferences;
import javax.inject.Provider;
import dagger.internal.Preconditions;

public final class PermissionFactory implements Provider<PermissionChecker> {
  private final AppModule module;

  private final Provider<Application> applicationProvider;

  private final Provider<UserPreferences> sharedPrefsProvider;

  private final Provider<DpConfigModel> dpConfigModelProvider;

  public PermissionFactory(AppModule module, Provider<Application> applicationProvider,
      Provider<UserPreferences> sharedPrefsProvider,
      Provider<DpConfigModel> dpConfigModelProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
    this.sharedPrefsProvider = sharedPrefsProvider;
    this.dpConfigModelProvider = dpConfigModelProvider;
  }

  public static PermissionFactory create(AppModule module,
      Provider<Application> applicationProvider,
      Provider<UserPreferences> sharedPrefsProvider,
      Provider<DpConfigModel> dpConfigModelProvider) {
    return new PermissionFactory(module, applicationProvider, sharedPrefsProvider, dpConfigModelProvider);
  }

  public static PermissionChecker providePermission(AppModule instance, Application application,
      UserPreferences sharedPrefs, DpConfigModel dpConfigModel) {
    // Dagger's null check throws NullPointerException when the module returns null, so no null
    // checker reaches an injection site.
    return Preconditions.checkNotNullFromProvides(instance.providePermissionManager(application, sharedPrefs, dpConfigModel));
  }

  @Override
  public PermissionChecker get() {
    // All three Providers are resolved left to right on every call: the Application first, then
    // preferences, then the config model.
    return providePermission(module, applicationProvider.get(), sharedPrefsProvider.get(), dpConfigModelProvider.get());
  }
}
