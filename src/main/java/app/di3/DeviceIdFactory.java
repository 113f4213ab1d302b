package app.di3;

import gd.a_2;
import xb.e_2;

public final class DeviceIdFactory implements a_2<String> {
  private final AppModule module;

  public DeviceIdFactory(AppModule module) {
    this.module = module;
  }

  public static DeviceIdFactory create(AppModule module) {
    return new DeviceIdFactory(module);
  }

  /**
   * The String comes only from the module's getEmptyValue(). No application or preferences input
   * is used.
   */
  public static String provideDeviceId(AppModule instance) {
    return e_2.e(instance.getEmptyValue());
  }

  @Override
  public String get() {
    return provideDeviceId(module);
  }
}
