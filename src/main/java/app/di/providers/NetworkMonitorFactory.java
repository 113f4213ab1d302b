package app.di.providers;

import android.net.ConnectivityManager;

import download.MediaParametersFactory;

import gd.a_2;

import app.account.injection.StreamingManager;

import xb.e_2;

/**
 * Supplies a MediaParametersFactory that createNetworkMonitor builds from a ConnectivityManager
 * and a StreamingManager. Both are resolved from their providers on each get(), the connectivity
 * manager first.
 */
public final class NetworkMonitorFactory implements a_2<MediaParametersFactory> {
  private final ExoPlayerComponentsModule module;

  private final a_2<ConnectivityManager> connectivityManagerProvider;

  private final a_2<StreamingManager> telroFenManagerProvider;

  public NetworkMonitorFactory(ExoPlayerComponentsModule module,
      a_2<ConnectivityManager> connectivityManagerProvider,
      a_2<StreamingManager> telroFenManagerProvider) {
    this.module = module;
    this.connectivityManagerProvider = connectivityManagerProvider;
    this.telroFenManagerProvider = telroFenManagerProvider;
  }

  @Override
  public MediaParametersFactory get() {
    return provideNetworkMonitor(module, connectivityManagerProvider.get(), telroFenManagerProvider.get());
  }

  public static NetworkMonitorFactory create(ExoPlayerComponentsModule module,
      a_2<ConnectivityManager> connectivityManagerProvider,
      a_2<StreamingManager> telroFenManagerProvider) {
    return new NetworkMonitorFactory(module, connectivityManagerProvider, telroFenManagerProvider);
  }

  /**
   * The arguments follow createNetworkMonitor's order: the connectivity manager, then the
   * streaming manager.
   */
  public static MediaParametersFactory provideNetworkMonitor(ExoPlayerComponentsModule instance,
      ConnectivityManager connectivityManager, StreamingManager telroFenManager) {
    return e_2.e(instance.createNetworkMonitor(connectivityManager, telroFenManager));
  }
}
