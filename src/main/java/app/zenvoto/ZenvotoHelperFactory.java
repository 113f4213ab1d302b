/*
 * Resolves a ZenvotoHelper from its provider on each get and passes it, with the stored module, to
 * provideZenvotoApi, rejecting a null result.
 */
package app.zenvoto;

import javax.inject.Provider;

import dagger.internal.Preconditions;

/**
 * Supplies the ZenvotoApi that the module builds around an ZenvotoHelper.
 */
public final class ZenvotoHelperFactory implements Provider {
  private final ZenvotoModule module;
  /**
   * Resolved on every get call, so the module receives whatever instance this binding yields each
   * time.
   */
  private final Provider<ZenvotoHelper> zenvotoHelperProvider;
  public ZenvotoHelperFactory(ZenvotoModule module, Provider<ZenvotoHelper> zenvotoHelperProvider) {
    this.module = module;
    this.zenvotoHelperProvider = zenvotoHelperProvider;
  }
  public static ZenvotoHelperFactory create(ZenvotoModule module,
      Provider<ZenvotoHelper> zenvotoHelperProvider) {
    return new ZenvotoHelperFactory(module, zenvotoHelperProvider);
  }
  /**
   * Despite its name, this method returns the module's ZenvotoApi; checkNotNullFromProvides throws
   * NullPointerException if the module returns null.
   */
  public static ZenvotoApi provideZenvotoHelper(ZenvotoModule module, ZenvotoHelper zenvotoHelper) {
    return Preconditions.checkNotNullFromProvides(module.provideZenvotoApi(zenvotoHelper));
  }
  @Override public ZenvotoApi get() {
    return provideZenvotoHelper(module, zenvotoHelperProvider.get());
  }
}
