/*
 * Supplies the MutableStateFlow of Consumable<DeepLinkAction2> values produced by the
 * DeepLinkModule's provideConsumableFlow method, and rejects a null flow with
 * NullPointerException.
 */
package app.di.factory;

import app.csat.DeepLinkAction2;

import app.norvator.tv.norvator.model.consumable.Consumable;

import javax.inject.Provider;

import kotlinx.coroutines.flow.MutableStateFlow;

import dagger.internal.Preconditions;

public final class ConsumableFlowFactory implements Provider<MutableStateFlow<Consumable<DeepLinkAction2>>> {
  private final DeepLinkModule module;

  public ConsumableFlowFactory(DeepLinkModule module) {
    this.module = module;
  }

  public static ConsumableFlowFactory create(DeepLinkModule module) {
    return new ConsumableFlowFactory(module);
  }

  public static MutableStateFlow<Consumable<DeepLinkAction2>> provideConsumableFlow(
      DeepLinkModule module) {
    return Preconditions.checkNotNull(module.provideConsumableFlow());
  }

  @Override
  public MutableStateFlow<Consumable<DeepLinkAction2>> get() {
    // Whether repeated get() calls share one flow depends on provideConsumableFlow; this class
    // keeps no cached copy.
    return provideConsumableFlow(module);
  }
}
