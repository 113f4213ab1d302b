package app.pairing.injection;

import gd.a_2;

import app.tvapi.TvApi;

import pairing.ReversePairingConfirmer;

/**
 * Builds a PairingViewModel from the TV API and the reverse pairing confirmer.
 */
public final class PairingUseCaseFactory implements a_2 {
  private final a_2<TvApi> transactionProvider;
  private final a_2<ReversePairingConfirmer> reversPairingUseCaseProvider;
  public PairingUseCaseFactory(a_2<TvApi> transactionProvider,
      a_2<ReversePairingConfirmer> reversPairingUseCaseProvider) {
    this.transactionProvider = transactionProvider;
    this.reversPairingUseCaseProvider = reversPairingUseCaseProvider;
  }
  public static PairingUseCaseFactory create(a_2<TvApi> transactionProvider,
      a_2<ReversePairingConfirmer> reversPairingUseCaseProvider) {
    return new PairingUseCaseFactory(transactionProvider, reversPairingUseCaseProvider);
  }
  public static PairingViewModel newPairingUseCase(TvApi tvApi, ReversePairingConfirmer pairingHelper) {
    return new PairingViewModel(tvApi, pairingHelper);
  }
  /**
   * Calls the constructor directly, so every call returns a new view model built from freshly
   * requested dependencies.
   */
  @Override public PairingViewModel get() {
    return newPairingUseCase(transactionProvider.get(), reversPairingUseCaseProvider.get());
  }
}
