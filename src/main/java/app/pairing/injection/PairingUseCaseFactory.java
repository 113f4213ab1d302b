/*
 * Builds a PairingViewModel for dependency injection from a TV API provider and a
 * ReversePairingConfirmer provider. get resolves both and hands them to newPairingUseCase, which
 * calls the constructor.
 */
package app.pairing.injection;

import javax.inject.Provider;

import app.tvapi.TvApi;

import pairing.ReversePairingConfirmer;

public final class PairingUseCaseFactory implements Provider {
  private final Provider<TvApi> transactionProvider;
  private final Provider<ReversePairingConfirmer> reversPairingUseCaseProvider;
  public PairingUseCaseFactory(Provider<TvApi> transactionProvider,
      Provider<ReversePairingConfirmer> reversPairingUseCaseProvider) {
    this.transactionProvider = transactionProvider;
    this.reversPairingUseCaseProvider = reversPairingUseCaseProvider;
  }
  public static PairingUseCaseFactory create(Provider<TvApi> transactionProvider,
      Provider<ReversePairingConfirmer> reversPairingUseCaseProvider) {
    return new PairingUseCaseFactory(transactionProvider, reversPairingUseCaseProvider);
  }
  public static PairingViewModel newPairingUseCase(TvApi tvApi, ReversePairingConfirmer pairingHelper) {
    return new PairingViewModel(tvApi, pairingHelper);
  }
  /**
   * Returns a new PairingViewModel each time, resolving the TV API before the confirmer.
   */
  @Override public PairingViewModel get() {
    return newPairingUseCase(transactionProvider.get(), reversPairingUseCaseProvider.get());
  }
}
