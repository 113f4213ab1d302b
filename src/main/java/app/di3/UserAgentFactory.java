package app.di3;

import android.app.Application;

import gd.a_2;
import xb.e_2;

/**
 * Supplies a String from the module's getDeepLinkScheme for the given Application. The application
 * provider is read again on every get() call.
 */
public final class UserAgentFactory implements a_2<String> {
  private final AppModule module;

  private final a_2<Application> applicationProvider;

  public UserAgentFactory(AppModule module, a_2<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  public static UserAgentFactory create(AppModule module,
      a_2<Application> applicationProvider) {
    return new UserAgentFactory(module, applicationProvider);
  }

  public static String provideUserAgent(AppModule instance, Application application) {
    return e_2.e(instance.getDeepLinkScheme(application));
  }

  @Override
  public String get() {
    return provideUserAgent(module, applicationProvider.get());
  }
}
