/*
 * Supplies the int from the module's provideFeatureLevel, which get() boxes to Integer.
 */
package app.di3;

import javax.inject.Provider;

public final class ScreenDensityFactory implements Provider<Integer> {
  private final AppModule module;

  public ScreenDensityFactory(AppModule module) {
    this.module = module;
  }

  public static ScreenDensityFactory create(AppModule module) {
    return new ScreenDensityFactory(module);
  }

  public static int provideScreenDensity(AppModule instance) {
    // A primitive cannot be null, so this path has no null check.
    return instance.provideFeatureLevel();
  }

  @Override
  public Integer get() {
    return provideScreenDensity(module);
  }
}
