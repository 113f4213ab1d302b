/*
 * Supplies DeepLinkResolver objects built from four stored providers: a UriResolver, user
 * preferences, a ConsentManager and a TokenLoginRepository. Each get() resolves all four and
 * passes them to newInstance, which calls the DeepLinkResolver constructor directly, so every call
 * yields a new resolver. create is a static alternative to the constructor and does nothing else.
 */
package app.di.factory;

import app.di.notification.UriResolver;

import app.login.TokenLoginRepository;

import app.prefs2.UserPreferences;

import api.ConsentManager;

import javax.inject.Provider;

public final class DeepLinkHandlerFactory implements Provider<DeepLinkResolver> {
  private final Provider<UriResolver> deepLinkSolverProvider;

  private final Provider<UserPreferences> sharedPrefsProvider;

  /**
   * Field names differ from the types they hold: this one holds a ConsentManager, and
   * loginByTokenUseCaseProvider holds a TokenLoginRepository.
   */
  private final Provider<ConsentManager> provisionRepositoryProvider;

  private final Provider<TokenLoginRepository> loginByTokenUseCaseProvider;

  public DeepLinkHandlerFactory(Provider<UriResolver> deepLinkSolverProvider,
      Provider<UserPreferences> sharedPrefsProvider,
      Provider<ConsentManager> provisionRepositoryProvider,
      Provider<TokenLoginRepository> loginByTokenUseCaseProvider) {
    this.deepLinkSolverProvider = deepLinkSolverProvider;
    this.sharedPrefsProvider = sharedPrefsProvider;
    this.provisionRepositoryProvider = provisionRepositoryProvider;
    this.loginByTokenUseCaseProvider = loginByTokenUseCaseProvider;
  }

  public static DeepLinkHandlerFactory create(Provider<UriResolver> deepLinkSolverProvider,
      Provider<UserPreferences> sharedPrefsProvider,
      Provider<ConsentManager> provisionRepositoryProvider,
      Provider<TokenLoginRepository> loginByTokenUseCaseProvider) {
    return new DeepLinkHandlerFactory(deepLinkSolverProvider, sharedPrefsProvider, provisionRepositoryProvider, loginByTokenUseCaseProvider);
  }

  /**
   * No null checks are made; a null dependency reaches the DeepLinkResolver constructor unchanged.
   */
  public static DeepLinkResolver newInstance(UriResolver deepLinkSolver,
      UserPreferences sharedPrefs, ConsentManager provisionRepository,
      TokenLoginRepository loginByTokenUseCase) {
    return new DeepLinkResolver(deepLinkSolver, sharedPrefs, provisionRepository, loginByTokenUseCase);
  }

  @Override
  public DeepLinkResolver get() {
    return newInstance(deepLinkSolverProvider.get(), sharedPrefsProvider.get(), provisionRepositoryProvider.get(), loginByTokenUseCaseProvider.get());
  }
}
