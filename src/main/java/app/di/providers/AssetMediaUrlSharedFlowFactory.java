/*
 * Turns the mutable AssetMediaUrl flow into a read-only StateFlow by passing it through
 * toStateFlow on ActivityServicesModule. Writers can hold the MutableStateFlow from flowProvider,
 * while readers get only the StateFlow type and cannot set values through it.
 */
package app.di.providers;

import app.norvator.tv.norvator.model.player.AssetMediaUrl;

import javax.inject.Provider;

import kotlinx.coroutines.flow.StateFlow;
import kotlinx.coroutines.flow.MutableStateFlow;

import dagger.internal.Preconditions;

/**
 * Supplies the StateFlow form of the AssetMediaUrl flow. The MutableStateFlow is fetched from flowProvider on
 * every get(), and nothing is cached here.
 */
public final class AssetMediaUrlSharedFlowFactory implements Provider<StateFlow<AssetMediaUrl>> {
  private final ActivityServicesModule module;

  /**
   * If this provider hands out a new flow on each call, each StateFlow from get() wraps a
   * different flow, and values written to one are not seen by readers of another.
   */
  private final Provider<MutableStateFlow<AssetMediaUrl>> flowProvider;

  public AssetMediaUrlSharedFlowFactory(ActivityServicesModule module,
      Provider<MutableStateFlow<AssetMediaUrl>> flowProvider) {
    this.module = module;
    this.flowProvider = flowProvider;
  }

  @Override
  public StateFlow<AssetMediaUrl> get() {
    return provideAssetMediaUrlSharedFlow(module, flowProvider.get());
  }

  public static AssetMediaUrlSharedFlowFactory create(ActivityServicesModule module,
      Provider<MutableStateFlow<AssetMediaUrl>> flowProvider) {
    return new AssetMediaUrlSharedFlowFactory(module, flowProvider);
  }

  public static StateFlow<AssetMediaUrl> provideAssetMediaUrlSharedFlow(
      ActivityServicesModule instance,
      MutableStateFlow<AssetMediaUrl> flow) {
    return Preconditions.checkNotNullFromProvides(instance.toStateFlow(flow));
  }
}
