/*
 * Supplies the MutableStateFlow of AssetMediaUrl that createMediaUrlFlow returns on the held
 * ActivityServicesModule. Nothing is cached here, so whether repeated get() calls share one flow
 * depends entirely on the module. A null result is rejected by
 * Preconditions.checkNotNullFromProvides with NullPointerException.
 */
package app.di.providers;

import app.norvator.tv.norvator.model.player.AssetMediaUrl;

import javax.inject.Provider;

import kotlinx.coroutines.flow.MutableStateFlow;

import dagger.internal.Preconditions;

public final class AssetMediaUrlFlowFactory implements Provider<MutableStateFlow<AssetMediaUrl>> {
  private final ActivityServicesModule module;

  public AssetMediaUrlFlowFactory(ActivityServicesModule module) {
    this.module = module;
  }

  @Override
  public MutableStateFlow<AssetMediaUrl> get() {
    return provideAssetMediaUrlFlow(module);
  }

  public static AssetMediaUrlFlowFactory create(ActivityServicesModule module) {
    return new AssetMediaUrlFlowFactory(module);
  }

  public static MutableStateFlow<AssetMediaUrl> provideAssetMediaUrlFlow(
      ActivityServicesModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.createMediaUrlFlow());
  }
}
