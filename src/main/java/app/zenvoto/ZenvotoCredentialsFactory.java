package app.zenvoto;

import gd.a_2;

import xb.e_2;

/**
 * Supplies the credentials provider that the module builds from a field id and an app id.
 */
public final class ZenvotoCredentialsFactory implements a_2 {
  private final ZenvotoModule module;
  private final a_2<Integer> fieldIdProvider;
  private final a_2<String> appIdProvider;
  public ZenvotoCredentialsFactory(ZenvotoModule module, a_2<Integer> fieldIdProvider,
      a_2<String> appIdProvider) {
    this.module = module;
    this.fieldIdProvider = fieldIdProvider;
    this.appIdProvider = appIdProvider;
  }
  public static ZenvotoCredentialsFactory create(ZenvotoModule module,
      a_2<Integer> fieldIdProvider, a_2<String> appIdProvider) {
    return new ZenvotoCredentialsFactory(module, fieldIdProvider, appIdProvider);
  }
  public static CredentialsProviderImpl provideZenvotoCredentials(ZenvotoModule module,
      int fieldId, String appId) {
    return e_2.e(module.provideCredentialsProvider(fieldId, appId));
  }
  /**
   * The field id is unboxed to int here. A null Integer from its provider throws
   * NullPointerException before the module is reached.
   */
  @Override public CredentialsProviderImpl get() {
    return provideZenvotoCredentials(module, fieldIdProvider.get(), appIdProvider.get());
  }
}
