/*
 * Supplies the String returned by the AesCipherHelper module's getSecretKey method on each get().
 * The value is passed through unchanged, with no null check.
 */
package app.crypto;

import javax.inject.Provider;

public final class CryptoStringFactory implements Provider<String> {
  private final AesCipherHelper module;

  public CryptoStringFactory(AesCipherHelper module) {
    this.module = module;
  }

  public static CryptoStringFactory create(AesCipherHelper module) {
    return new CryptoStringFactory(module);
  }

  public static String provideKeyString(AesCipherHelper module) {
    return module.getSecretKey();
  }

  @Override
  public String get() {
    return provideKeyString(module);
  }
}
