/*
 * Creates PackagesViewModel objects from six dependencies: user preferences, asset labels, a
 * payment manager, a ConsentManager, a translator and a StateFlow of Locale. The constructor and
 * create only store providers. get resolves them and passes the values to newInstance, the one
 * place the view model is constructed.
 */
package app.packages.ui2;

import java.util.Locale;

import api.ConsentManager;
import app.ds.timelabel.AssetLabelsProvider;
import app.di3.TranslationService;
import app.prefs2.UserPreferences;
import javax.inject.Provider;
import kotlinx.coroutines.flow.StateFlow;
import payment.PaymentManager;

public final class SetupViewModelFactory implements Provider<PackagesViewModel> {
  private final Provider<UserPreferences> sharedPrefsProvider;

  private final Provider<AssetLabelsProvider> assetLabelsProvider;

  private final Provider<PaymentManager> paymentManagerProvider;

  private final Provider<ConsentManager> provisionRepositoryProvider;

  private final Provider<TranslationService> translatorProvider;

  /**
   * Provides a StateFlow rather than a Locale, so the view model gets a holder whose current value
   * can change after construction instead of a fixed locale.
   */
  private final Provider<StateFlow<Locale>> preferredLocaleProvider;

  public SetupViewModelFactory(Provider<UserPreferences> sharedPrefsProvider, Provider<AssetLabelsProvider> assetLabelsProvider, Provider<PaymentManager> paymentManagerProvider, Provider<ConsentManager> provisionRepositoryProvider, Provider<TranslationService> translatorProvider, Provider<StateFlow<Locale>> preferredLocaleProvider) {
    this.sharedPrefsProvider = sharedPrefsProvider;
    this.assetLabelsProvider = assetLabelsProvider;
    this.paymentManagerProvider = paymentManagerProvider;
    this.provisionRepositoryProvider = provisionRepositoryProvider;
    this.translatorProvider = translatorProvider;
    this.preferredLocaleProvider = preferredLocaleProvider;
  }

  @Override
  public PackagesViewModel get() {
    // Providers are queried left to right, once per call, and each call yields a new view model,
    // with nothing cached between calls.
    return newInstance(sharedPrefsProvider.get(), assetLabelsProvider.get(), paymentManagerProvider.get(), provisionRepositoryProvider.get(), translatorProvider.get(), preferredLocaleProvider.get());
  }

  public static SetupViewModelFactory create(Provider<UserPreferences> sharedPrefsProvider, Provider<AssetLabelsProvider> assetLabelsProvider, Provider<PaymentManager> paymentManagerProvider, Provider<ConsentManager> provisionRepositoryProvider, Provider<TranslationService> translatorProvider, Provider<StateFlow<Locale>> preferredLocaleProvider) {
    return new SetupViewModelFactory(sharedPrefsProvider, assetLabelsProvider, paymentManagerProvider, provisionRepositoryProvider, translatorProvider, preferredLocaleProvider);
  }

  /**
   * The provisionRepository parameter carries a ConsentManager. Because all six types differ, the
   * compiler catches argument-order mistakes between this method, get and the PackagesViewModel
   * constructor.
   */
  public static PackagesViewModel newInstance(UserPreferences sharedPrefs, AssetLabelsProvider assetLabels, PaymentManager paymentManager,
      ConsentManager provisionRepository, TranslationService translator, StateFlow<Locale> preferredLocale) {
    return new PackagesViewModel(sharedPrefs, assetLabels, paymentManager, provisionRepository, translator, preferredLocale);
  }
}
