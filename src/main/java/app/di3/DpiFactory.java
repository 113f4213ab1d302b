package app.di3;

import api.ConsentManager;
import gd.a_2;
import xb.e_2;

/**
 * Turns an AppComponent into a ConsentManager. Each get() also calls dpiProvider.get(), which runs
 * WebServiceFactory's full chain when that factory is the bound provider.
 */
public final class DpiFactory implements a_2<ConsentManager> {
  private final AppModule module;

  private final a_2<AppComponent> dpiProvider;

  public DpiFactory(AppModule module, a_2<AppComponent> dpiProvider) {
    this.module = module;
    this.dpiProvider = dpiProvider;
  }

  public static DpiFactory create(AppModule module, a_2<AppComponent> dpiProvider) {
    return new DpiFactory(module, dpiProvider);
  }

  public static ConsentManager provideDpi(AppModule instance, AppComponent dpi) {
    return e_2.e(instance.provideProvisionInfo(dpi));
  }

  @Override
  public ConsentManager get() {
    return provideDpi(module, dpiProvider.get());
  }
}
