/*
 * Supplies a MediaParametersFactory that ExoPlayerComponentsModule builds in createNetworkMonitor
 * from a ConnectivityManager and a StreamingManager. get() resolves both providers in that order,
 * then hands them to the static provideNetworkMonitor. Nothing is stored between calls, and a null
 * from the module throws NullPointerException through Preconditions.checkNotNullFromProvides.
 */
package app.di.providers;

import android.net.ConnectivityManager;

import download.MediaParametersFactory;

import javax.inject.Provider;

import app.account.injection.StreamingManager;

import dagger.internal.Preconditions;

public final class NetworkMonitorFactory implements Provider<MediaParametersFactory> {
  private final ExoPlayerComponentsModule module;

  /**
   * Asked on every get(), so the module receives whatever this provider returns at that moment,
   * not a value captured at construction.
   */
  private final Provider<ConnectivityManager> connectivityManagerProvider;

  private final Provider<StreamingManager> telroFenManagerProvider;

  public NetworkMonitorFactory(ExoPlayerComponentsModule module,
      Provider<ConnectivityManager> connectivityManagerProvider,
      Provider<StreamingManager> telroFenManagerProvider) {
    this.module = module;
    this.connectivityManagerProvider = connectivityManagerProvider;
    this.telroFenManagerProvider = telroFenManagerProvider;
  }

  @Override
  public MediaParametersFactory get() {
    return provideNetworkMonitor(module, connectivityManagerProvider.get(), telroFenManagerProvider.get());
  }

  public static NetworkMonitorFactory create(ExoPlayerComponentsModule module,
      Provider<ConnectivityManager> connectivityManagerProvider,
      Provider<StreamingManager> telroFenManagerProvider) {
    return new NetworkMonitorFactory(module, connectivityManagerProvider, telroFenManagerProvider);
  }

  /**
   * Static path for callers that already hold both dependencies; the arguments go to
   * createNetworkMonitor in the same order.
   */
  public static MediaParametersFactory provideNetworkMonitor(ExoPlayerComponentsModule instance,
      ConnectivityManager connectivityManager, StreamingManager telroFenManager) {
    return Preconditions.checkNotNullFromProvides(instance.createNetworkMonitor(connectivityManager, telroFenManager));
  }
}
