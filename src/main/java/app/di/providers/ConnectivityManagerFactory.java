/*
 * Supplies a ConnectivityManager from getConnectivityManager on the held
 * ExoPlayerComponentsModule, given the Application. get() resolves the Application from
 * applicationProvider on each call and then delegates to the static provideConnectivityManager.
 * That method throws NullPointerException through Preconditions.checkNotNullFromProvides when the
 * module returns null.
 */
package app.di.providers;

import android.app.Application;
import android.net.ConnectivityManager;

import javax.inject.Provider;

import dagger.internal.Preconditions;

public final class ConnectivityManagerFactory implements Provider<ConnectivityManager> {
  private final ExoPlayerComponentsModule module;

  /**
   * Read on every get() and not at construction, so the Application need not exist yet when this
   * factory is built.
   */
  private final Provider<Application> applicationProvider;

  public ConnectivityManagerFactory(ExoPlayerComponentsModule module,
      Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public ConnectivityManager get() {
    return provideConnectivityManager(module, applicationProvider.get());
  }

  public static ConnectivityManagerFactory create(ExoPlayerComponentsModule module,
      Provider<Application> applicationProvider) {
    return new ConnectivityManagerFactory(module, applicationProvider);
  }

  /**
   * This static path is for callers that already hold the Application. The result still passes
   * through Preconditions.checkNotNullFromProvides.
   */
  public static ConnectivityManager provideConnectivityManager(ExoPlayerComponentsModule instance,
      Application application) {
    return Preconditions.checkNotNullFromProvides(instance.getConnectivityManager(application));
  }
}
