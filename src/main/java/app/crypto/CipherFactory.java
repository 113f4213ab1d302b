/*
 * Supplies a Cipher from the AesCipherHelper module's createCipher method on each get().
 * Preconditions.checkNotNull converts a null result into a NullPointerException.
 */
package app.crypto;

import javax.inject.Provider;

import javax.crypto.Cipher;

import dagger.internal.Preconditions;

public final class CipherFactory implements Provider<Cipher> {
  private final AesCipherHelper module;

  public CipherFactory(AesCipherHelper module) {
    this.module = module;
  }

  public static CipherFactory create(AesCipherHelper module) {
    return new CipherFactory(module);
  }

  public static Cipher provideCipher(AesCipherHelper module) {
    return Preconditions.checkNotNull(module.createCipher());
  }

  @Override
  public Cipher get() {
    return provideCipher(module);
  }
}
