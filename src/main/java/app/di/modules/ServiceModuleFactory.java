/*
 * Supplies a Clock2 by delegating to the createClock method of the ClockProvider held as module.
 */
package app.di.modules;

import app.di.modules.ClockProvider;
import app.di.modules.Clock2;

import javax.inject.Provider;

import precondition.Checks;

public final class ServiceModuleFactory implements Provider {
  private final ClockProvider module;

  public ServiceModuleFactory(ClockProvider module) {
    this.module = module;
  }

  public static ServiceModuleFactory create(ClockProvider clockProvider) {
    return new ServiceModuleFactory(clockProvider);
  }

  /**
   * Calls createClock on every request, with nothing cached, and passes the result through
   * Checks.checkNotNull before returning it.
   */
  public static Clock2 provideService(ClockProvider instance) {
    return Checks.checkNotNull(instance.createClock());
  }

  @Override
  public Clock2 get() {
    return provideService(module);
  }
}
