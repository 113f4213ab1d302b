/*
 * Supplies the byte array returned by the AesCipherHelper module's getDecodedKey method. Unlike
 * the Charset and Cipher providers, it applies no null check, so a null array passes through.
 */
package app.crypto;

import javax.inject.Provider;

public final class CryptoKeyBytesFactory implements Provider<byte[]> {
  private final AesCipherHelper module;

  public CryptoKeyBytesFactory(AesCipherHelper module) {
    this.module = module;
  }

  public static CryptoKeyBytesFactory create(AesCipherHelper module) {
    return new CryptoKeyBytesFactory(module);
  }

  public static byte[] provideKeyBytes(AesCipherHelper module) {
    return module.getDecodedKey();
  }

  @Override
  public byte[] get() {
    return provideKeyBytes(module);
  }
}
