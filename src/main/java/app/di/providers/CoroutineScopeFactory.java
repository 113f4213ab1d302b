/*
 * Obtains a CoroutineScope from StatisticsModule.createScope, which takes no other inputs. Each
 * get() calls the module, and a null scope is rejected with a NullPointerException.
 */
package app.di.providers;

import kotlinx.coroutines.CoroutineScope;

import javax.inject.Provider;

import dagger.internal.Preconditions;

public final class CoroutineScopeFactory implements Provider<CoroutineScope> {
  private final StatisticsModule module;

  public CoroutineScopeFactory(StatisticsModule module) {
    this.module = module;
  }

  public static CoroutineScopeFactory create(StatisticsModule module) {
    return new CoroutineScopeFactory(module);
  }

  public static CoroutineScope provideCoroutineScope(StatisticsModule instance) {
    return Preconditions.checkNotNull(instance.createScope());
  }

  @Override
  public CoroutineScope get() {
    // No scope is kept here; each call goes back to createScope.
    return provideCoroutineScope(module);
  }
}
