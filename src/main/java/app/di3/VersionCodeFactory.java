/*
 * Supplies the int from the module's provideVersionCode, which get() boxes to Integer.
 */
package app.di3;

import javax.inject.Provider;

public final class VersionCodeFactory implements Provider<Integer> {
  private final AppModule module;

  public VersionCodeFactory(AppModule module) {
    this.module = module;
  }

  public static VersionCodeFactory create(AppModule module) {
    return new VersionCodeFactory(module);
  }

  public static int provideVersionCode(AppModule instance) {
    // The return is a primitive, so no null check is applied.
    return instance.provideVersionCode();
  }

  @Override
  public Integer get() {
    return provideVersionCode(module);
  }
}
