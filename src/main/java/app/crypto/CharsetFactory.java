/*
 * Supplies the Charset returned by the AesCipherHelper module's utf8Charset method. get() and
 * provideCharset both delegate to it and fail with NullPointerException if it returns null.
 */
package app.crypto;

import javax.inject.Provider;

import java.nio.charset.Charset;

import dagger.internal.Preconditions;

public final class CharsetFactory implements Provider<Charset> {
  private final AesCipherHelper module;

  public CharsetFactory(AesCipherHelper module) {
    this.module = module;
  }

  public static CharsetFactory create(AesCipherHelper module) {
    return new CharsetFactory(module);
  }

  public static Charset provideCharset(AesCipherHelper module) {
    return Preconditions.checkNotNull(module.utf8Charset());
  }

  @Override
  public Charset get() {
    return provideCharset(module);
  }
}
