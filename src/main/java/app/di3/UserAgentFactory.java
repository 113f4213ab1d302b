/*
 * Supplies the String that the module's provideDeepLinkScheme derives from the Application.
 */
package app.di3;

import android.app.Application;

import javax.inject.Provider;
import dagger.internal.Preconditions;

public final class UserAgentFactory implements Provider<String> {
  private final AppModule module;

  private final Provider<Application> applicationProvider;

  public UserAgentFactory(AppModule module, Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  public static UserAgentFactory create(AppModule module,
      Provider<Application> applicationProvider) {
    return new UserAgentFactory(module, applicationProvider);
  }

  public static String provideUserAgent(AppModule instance, Application application) {
    // A null from the module throws NullPointerException, so a null String is never injected.
    return Preconditions.checkNotNullFromProvides(instance.provideDeepLinkScheme(application));
  }

  @Override
  public String get() {
    // The Application is resolved on every call, and the module method runs again each time.
    return provideUserAgent(module, applicationProvider.get());
  }
}
