package app.di3;

import android.app.Application;

import app.prefs2.DpConfigModel;
import app.prefs2.UserPreferences;
import gd.a_2;
import xb.e_2;

/**
 * Builds the PermissionChecker type that CacheManagerFactory requires, from the Application, user
 * preferences and DpConfigModel. Each get() calls providePermissionManager again, so two callers
 * may hold different instances unless outer scoping shares one.
 */
public final class PermissionFactory implements a_2<PermissionChecker> {
  private final AppModule module;

  private final a_2<Application> applicationProvider;

  private final a_2<UserPreferences> sharedPrefsProvider;

  private final a_2<DpConfigModel> dpConfigModelProvider;

  public PermissionFactory(AppModule module, a_2<Application> applicationProvider,
      a_2<UserPreferences> sharedPrefsProvider,
      a_2<DpConfigModel> dpConfigModelProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
    this.sharedPrefsProvider = sharedPrefsProvider;
    this.dpConfigModelProvider = dpConfigModelProvider;
  }

  public static PermissionFactory create(AppModule module,
      a_2<Application> applicationProvider,
      a_2<UserPreferences> sharedPrefsProvider,
      a_2<DpConfigModel> dpConfigModelProvider) {
    return new PermissionFactory(module, applicationProvider, sharedPrefsProvider, dpConfigModelProvider);
  }

  public static PermissionChecker providePermission(AppModule instance, Application application,
      UserPreferences sharedPrefs, DpConfigModel dpConfigModel) {
    return e_2.e(instance.providePermissionManager(application, sharedPrefs, dpConfigModel));
  }

  @Override
  public PermissionChecker get() {
    return providePermission(module, applicationProvider.get(), sharedPrefsProvider.get(), dpConfigModelProvider.get());
  }
}
