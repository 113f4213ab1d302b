/*
 * Builds SubscriptionViewModel instances from four injected providers. The constructor, or the
 * create helper that wraps it, stores the providers. Each get() asks every provider for a value
 * and hands the four results to newInstance, which calls the SubscriptionViewModel constructor.
 * Nothing is cached here, so two get() calls produce two view models.
 */
package app.di.factories;

import app.controllers.BouquetNotifier;

import app.prefs2.UserPreferences;

import api.ConsentManager;

import javax.inject.Provider;

import payment.PaymentManager;

public final class PlaybackControllerFactory implements Provider {
  private final Provider<BouquetNotifier> bouquetControllerProvider;

  private final Provider<UserPreferences> sharedPrefsProvider;

  private final Provider<PaymentManager> paymentManagerProvider;

  private final Provider<ConsentManager> provisionRepositoryProvider;

  public PlaybackControllerFactory(Provider<BouquetNotifier> bouquetControllerProvider,
      Provider<UserPreferences> sharedPrefsProvider,
      Provider<PaymentManager> paymentManagerProvider,
      Provider<ConsentManager> provisionRepositoryProvider) {
    this.bouquetControllerProvider = bouquetControllerProvider;
    this.sharedPrefsProvider = sharedPrefsProvider;
    this.paymentManagerProvider = paymentManagerProvider;
    this.provisionRepositoryProvider = provisionRepositoryProvider;
  }

  public static PlaybackControllerFactory create(
      Provider<BouquetNotifier> bouquetControllerProvider,
      Provider<UserPreferences> sharedPrefsProvider,
      Provider<PaymentManager> paymentManagerProvider,
      Provider<ConsentManager> provisionRepositoryProvider) {
    return new PlaybackControllerFactory(bouquetControllerProvider, sharedPrefsProvider, paymentManagerProvider, provisionRepositoryProvider);
  }

  /**
   * Works without providers when the caller already holds all four dependencies; get() routes
   * through here, so both paths share one constructor call.
   */
  public static SubscriptionViewModel newInstance(BouquetNotifier bouquetController,
      UserPreferences sharedPrefs, PaymentManager paymentManager,
      ConsentManager provisionRepository) {
    return new SubscriptionViewModel(bouquetController, sharedPrefs, paymentManager, provisionRepository);
  }

  @Override
  public SubscriptionViewModel get() {
    // Java evaluates arguments left to right, so the providers are queried in field order, and an
    // exception from one stops the rest and the construction.
    return newInstance(bouquetControllerProvider.get(), sharedPrefsProvider.get(), paymentManagerProvider.get(), provisionRepositoryProvider.get());
  }
}
