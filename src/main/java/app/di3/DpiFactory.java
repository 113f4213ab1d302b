package app.di3;

import api.ProvisionRepository;
import javax.inject.Provider;
import dagger.internal.Preconditions;

/**
 * Turns an AppComponent into a ProvisionRepository. Each get() also calls dpiProvider.get(), which runs
 * WebServiceFactory's full chain when that factory is the bound provider.
 */
public final class DpiFactory implements Provider<ProvisionRepository> {
  private final AppModule module;

  private final Provider<AppComponent> dpiProvider;

  public DpiFactory(AppModule module, Provider<AppComponent> dpiProvider) {
    this.module = module;
    this.dpiProvider = dpiProvider;
  }

  public static DpiFactory create(AppModule module, Provider<AppComponent> dpiProvider) {
    return new DpiFactory(module, dpiProvider);
  }

  public static ProvisionRepository provideDpi(AppModule instance, AppComponent dpi) {
    return Preconditions.checkNotNullFromProvides(instance.provideProvisionRepository(dpi));
  }

  @Override
  public ProvisionRepository get() {
    return provideDpi(module, dpiProvider.get());
  }
}
