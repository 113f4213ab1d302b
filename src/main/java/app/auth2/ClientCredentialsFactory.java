/*
 * Builds RequestSigner objects from three providers: one for the secret byte array, one for the
 * key String and one for a Charset. get resolves all three and passes them through newInstance to
 * the RequestSigner constructor.
 */
package app.auth2;

import java.nio.charset.Charset;

import javax.inject.Provider;

public final class ClientCredentialsFactory implements Provider<RequestSigner> {
  private final Provider<byte[]> clientSecretProvider;

  private final Provider<String> clientKeyProvider;

  private final Provider<Charset> utf8Provider;

  public ClientCredentialsFactory(Provider<byte[]> clientSecretProvider,
      Provider<String> clientKeyProvider, Provider<Charset> utf8Provider) {
    this.clientSecretProvider = clientSecretProvider;
    this.clientKeyProvider = clientKeyProvider;
    this.utf8Provider = utf8Provider;
  }

  public static ClientCredentialsFactory create(Provider<byte[]> clientSecretProvider,
      Provider<String> clientKeyProvider, Provider<Charset> utf8Provider) {
    return new ClientCredentialsFactory(clientSecretProvider, clientKeyProvider, utf8Provider);
  }

  public static RequestSigner newInstance(byte[] clientSecret, String clientKey, Charset utf8) {
    return new RequestSigner(clientSecret, clientKey, utf8);
  }

  @Override
  public RequestSigner get() {
    // Each call pulls values from the three providers in argument order and returns a new
    // RequestSigner, with the byte array passed on exactly as the provider returned it.
    return newInstance(clientSecretProvider.get(), clientKeyProvider.get(), utf8Provider.get());
  }
}
