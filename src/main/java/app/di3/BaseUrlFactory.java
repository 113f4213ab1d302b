package app.di3;

import gd.a_2;
import xb.e_2;

public final class BaseUrlFactory implements a_2<String> {
  private final AppModule module;

  public BaseUrlFactory(AppModule module) {
    this.module = module;
  }

  public static BaseUrlFactory create(AppModule module) {
    return new BaseUrlFactory(module);
  }

  /**
   * Needs no other provider. The String comes only from the module's getMerchantId().
   */
  public static String provideBaseUrl(AppModule instance) {
    return e_2.e(instance.getMerchantId());
  }

  @Override
  public String get() {
    return provideBaseUrl(module);
  }
}
