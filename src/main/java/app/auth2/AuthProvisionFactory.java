/*
 * Builds AuthInterceptor objects from three javax.inject providers: one for UserPreferences, one
 * for ConsentManager and one for RequestSigner. The constructor and create only store the
 * providers. get asks each provider for a value and hands the three to newInstance, which calls
 * the AuthInterceptor constructor in the same order.
 */
package app.auth2;

import api.ConsentManager;

import app.prefs2.UserPreferences;

import javax.inject.Provider;

public final class AuthProvisionFactory implements Provider<AuthInterceptor> {
  private final Provider<UserPreferences> sharedPrefsProvider;

  private final Provider<ConsentManager> provisionRepositoryProvider;

  private final Provider<RequestSigner> clientSecretAuthorizationProvider;

  public AuthProvisionFactory(Provider<UserPreferences> sharedPrefsProvider,
      Provider<ConsentManager> provisionRepositoryProvider,
      Provider<RequestSigner> clientSecretAuthorizationProvider) {
    this.sharedPrefsProvider = sharedPrefsProvider;
    this.provisionRepositoryProvider = provisionRepositoryProvider;
    this.clientSecretAuthorizationProvider = clientSecretAuthorizationProvider;
  }

  public static AuthProvisionFactory create(Provider<UserPreferences> sharedPrefsProvider,
      Provider<ConsentManager> provisionRepositoryProvider,
      Provider<RequestSigner> clientSecretAuthorizationProvider) {
    return new AuthProvisionFactory(sharedPrefsProvider, provisionRepositoryProvider, clientSecretAuthorizationProvider);
  }

  public static AuthInterceptor newInstance(UserPreferences sharedPrefs,
      ConsentManager provisionRepository, RequestSigner clientSecretAuthorization) {
    return new AuthInterceptor(sharedPrefs, provisionRepository, clientSecretAuthorization);
  }

  @Override
  public AuthInterceptor get() {
    // Java evaluates the arguments left to right, so the providers are asked in the order
    // preferences, consent, signer. Each call builds a new AuthInterceptor; whether its
    // dependencies are shared between calls depends on what the providers return.
    return newInstance(sharedPrefsProvider.get(), provisionRepositoryProvider.get(), clientSecretAuthorizationProvider.get());
  }
}
