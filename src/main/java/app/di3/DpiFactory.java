/*
 * Supplies a ConsentManager by passing the AppComponent from its Provider to the module's
 * provideProvisionRepository method.
 */
package app.di3;

import api.ConsentManager;
import javax.inject.Provider;
import dagger.internal.Preconditions;

public final class DpiFactory implements Provider<ConsentManager> {
  private final AppModule module;

  private final Provider<AppComponent> dpiProvider;

  public DpiFactory(AppModule module, Provider<AppComponent> dpiProvider) {
    this.module = module;
    this.dpiProvider = dpiProvider;
  }

  public static DpiFactory create(AppModule module, Provider<AppComponent> dpiProvider) {
    return new DpiFactory(module, dpiProvider);
  }

  public static ConsentManager provideDpi(AppModule instance, AppComponent dpi) {
    // A null result from the module is rejected with NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideProvisionRepository(dpi));
  }

  @Override
  public ConsentManager get() {
    // The AppComponent is resolved anew on each call; this class holds no instance of it.
    return provideDpi(module, dpiProvider.get());
  }
}
