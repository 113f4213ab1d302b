/*
 * Supplies the String from the module's provideMerchantDomain, which takes no other inputs.
 */
package app.di3;

import javax.inject.Provider;
import dagger.internal.Preconditions;

public final class DeviceIdFactory implements Provider<String> {
  private final AppModule module;

  public DeviceIdFactory(AppModule module) {
    this.module = module;
  }

  public static DeviceIdFactory create(AppModule module) {
    return new DeviceIdFactory(module);
  }

  public static String provideDeviceId(AppModule instance) {
    // Dagger's check raises NullPointerException on a null return instead of injecting null.
    return Preconditions.checkNotNullFromProvides(instance.provideMerchantDomain());
  }

  @Override
  public String get() {
    return provideDeviceId(module);
  }
}
