/*
 * Supplies a String by delegating to one AppModule provider method, failing fast with
 * NullPointerException if that method returns null.
 */
package app.di3;

import javax.inject.Provider;
import dagger.internal.Preconditions;

public final class BaseUrlFactory implements Provider<String> {
  private final AppModule module;

  public BaseUrlFactory(AppModule module) {
    this.module = module;
  }

  public static BaseUrlFactory create(AppModule module) {
    return new BaseUrlFactory(module);
  }

  public static String provideBaseUrl(AppModule instance) {
    // Dagger's check throws when the module returns null, so callers never receive a null String.
    return Preconditions.checkNotNullFromProvides(instance.provideZenvotoApplicationCode());
  }

  @Override
  public String get() {
    return provideBaseUrl(module);
  }
}
