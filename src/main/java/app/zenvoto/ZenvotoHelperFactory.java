package app.zenvoto;

import gd.a_2;

import xb.e_2;

/**
 * Supplies the ZenvotoApi that the module builds around an ZenvotoHelper.
 */
public final class ZenvotoHelperFactory implements a_2 {
  private final ZenvotoModule module;
  private final a_2<ZenvotoHelper> zenvotoHelperProvider;
  public ZenvotoHelperFactory(ZenvotoModule module, a_2<ZenvotoHelper> zenvotoHelperProvider) {
    this.module = module;
    this.zenvotoHelperProvider = zenvotoHelperProvider;
  }
  public static ZenvotoHelperFactory create(ZenvotoModule module,
      a_2<ZenvotoHelper> zenvotoHelperProvider) {
    return new ZenvotoHelperFactory(module, zenvotoHelperProvider);
  }
  public static ZenvotoApi provideZenvotoHelper(ZenvotoModule module, ZenvotoHelper zenvotoHelper) {
    return e_2.e(module.provideZenvotoApi(zenvotoHelper));
  }
  /**
   * Asks the helper provider again on every call, then passes that helper to the module.
   */
  @Override public ZenvotoApi get() {
    return provideZenvotoHelper(module, zenvotoHelperProvider.get());
  }
}
