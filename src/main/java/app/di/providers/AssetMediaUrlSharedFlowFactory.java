package app.di.providers;

import app.norvator.tv.norvator.model.player.AssetMediaUrl;

import javax.inject.Provider;

import kotlinx.coroutines.flow.m0_2;
import kotlinx.coroutines.flow.y_2;

import dagger.internal.Preconditions;

/**
 * Supplies the m0_2 form of the AssetMediaUrl flow. The y_2 flow is fetched from flowProvider on
 * every get(), and nothing is cached here.
 */
public final class AssetMediaUrlSharedFlowFactory implements Provider<m0_2<AssetMediaUrl>> {
  private final ActivityServicesModule module;

  private final Provider<y_2<AssetMediaUrl>> flowProvider;

  public AssetMediaUrlSharedFlowFactory(ActivityServicesModule module,
      Provider<y_2<AssetMediaUrl>> flowProvider) {
    this.module = module;
    this.flowProvider = flowProvider;
  }

  @Override
  public m0_2<AssetMediaUrl> get() {
    return provideAssetMediaUrlSharedFlow(module, flowProvider.get());
  }

  public static AssetMediaUrlSharedFlowFactory create(ActivityServicesModule module,
      Provider<y_2<AssetMediaUrl>> flowProvider) {
    return new AssetMediaUrlSharedFlowFactory(module, flowProvider);
  }

  /**
   * This static path is for callers that already hold the flow. The module converts it through
   * toStateFlow.
   */
  public static m0_2<AssetMediaUrl> provideAssetMediaUrlSharedFlow(
      ActivityServicesModule instance,
      y_2<AssetMediaUrl> flow) {
    return Preconditions.checkNotNullFromProvides(instance.toStateFlow(flow));
  }
}
