/*
 * Exposes the badge-count MutableStateFlow<Integer> built by ZenvotoModule.provideBadgeFlow as an
 * injectable provider and rejects a null result.
 */
package app.zenvoto;

import javax.inject.Provider;

import kotlinx.coroutines.flow.MutableStateFlow;

import dagger.internal.Preconditions;

public final class BadgeEventFlowFactory implements Provider {
  private final ZenvotoModule module;
  public BadgeEventFlowFactory(ZenvotoModule module) {
    this.module = module;
  }
  public static BadgeEventFlowFactory create(ZenvotoModule module) {
    return new BadgeEventFlowFactory(module);
  }
  /**
   * checkNotNullFromProvides throws NullPointerException if the module returns null, so callers
   * never receive a null flow from here.
   */
  public static MutableStateFlow<Integer> provideBadgeEventFlow(ZenvotoModule module) {
    return Preconditions.checkNotNullFromProvides(module.provideBadgeFlow());
  }
  @Override public MutableStateFlow<Integer> get() {
    return provideBadgeEventFlow(module);
  }
}
