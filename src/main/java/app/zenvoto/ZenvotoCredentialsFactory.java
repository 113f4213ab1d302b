/*
 * Supplies the CredentialsProviderImpl that ZenvotoModule builds from an integer field id and a
 * string app id, each taken from its own provider.
 */
package app.zenvoto;

import javax.inject.Provider;

import dagger.internal.Preconditions;

public final class ZenvotoCredentialsFactory implements Provider {
  private final ZenvotoModule module;
  private final Provider<Integer> fieldIdProvider;
  private final Provider<String> appIdProvider;
  public ZenvotoCredentialsFactory(ZenvotoModule module, Provider<Integer> fieldIdProvider,
      Provider<String> appIdProvider) {
    this.module = module;
    this.fieldIdProvider = fieldIdProvider;
    this.appIdProvider = appIdProvider;
  }
  public static ZenvotoCredentialsFactory create(ZenvotoModule module,
      Provider<Integer> fieldIdProvider, Provider<String> appIdProvider) {
    return new ZenvotoCredentialsFactory(module, fieldIdProvider, appIdProvider);
  }
  /**
   * fieldId is a primitive int, so get unboxes the provider's Integer first and a null from
   * fieldIdProvider fails there with NullPointerException. A null result from the module fails in
   * checkNotNullFromProvides.
   */
  public static CredentialsProviderImpl provideZenvotoCredentials(ZenvotoModule module,
      int fieldId, String appId) {
    return Preconditions.checkNotNullFromProvides(module.provideCredentialsProvider(fieldId, appId));
  }
  /**
   * Queries fieldIdProvider before appIdProvider, and calls the module again on every get.
   */
  @Override public CredentialsProviderImpl get() {
    return provideZenvotoCredentials(module, fieldIdProvider.get(), appIdProvider.get());
  }
}
