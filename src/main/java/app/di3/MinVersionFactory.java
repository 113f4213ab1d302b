/*
 * Supplies the int from the module's provideBuildTimestamp, which get() boxes to Integer.
 */
package app.di3;

import javax.inject.Provider;

public final class MinVersionFactory implements Provider<Integer> {
  private final AppModule module;

  public MinVersionFactory(AppModule module) {
    this.module = module;
  }

  public static MinVersionFactory create(AppModule module) {
    return new MinVersionFactory(module);
  }

  public static int provideMinVersion(AppModule instance) {
    // The return is a primitive, so no null check applies.
    return instance.provideBuildTimestamp();
  }

  @Override
  public Integer get() {
    return provideMinVersion(module);
  }
}
