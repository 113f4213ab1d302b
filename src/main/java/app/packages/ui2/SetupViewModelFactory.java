package app.packages.ui2;

import java.util.Locale;

import api.ConsentManager;
import app.ds.timelabel.AssetLabelsProvider;
import app.di3.TranslationService;
import app.prefs2.UserPreferences;
import gd.a_2;
import kotlinx.coroutines.flow.m0_2;
import payment.PaymentManager;

/**
 * Supplies PackagesViewModel, building a new one on every get() call rather than caching it.
 */
public final class SetupViewModelFactory implements a_2<PackagesViewModel> {
  private final a_2<UserPreferences> sharedPrefsProvider;

  private final a_2<AssetLabelsProvider> assetLabelsProvider;

  private final a_2<PaymentManager> paymentManagerProvider;

  private final a_2<ConsentManager> provisionRepositoryProvider;

  private final a_2<TranslationService> translatorProvider;

  /**
   * Provides the locale flow itself, not a Locale, so the view model can follow later locale
   * changes through that flow.
   */
  private final a_2<m0_2<Locale>> preferredLocaleProvider;

  public SetupViewModelFactory(a_2<UserPreferences> sharedPrefsProvider, a_2<AssetLabelsProvider> assetLabelsProvider, a_2<PaymentManager> paymentManagerProvider, a_2<ConsentManager> provisionRepositoryProvider, a_2<TranslationService> translatorProvider, a_2<m0_2<Locale>> preferredLocaleProvider) {
    this.sharedPrefsProvider = sharedPrefsProvider;
    this.assetLabelsProvider = assetLabelsProvider;
    this.paymentManagerProvider = paymentManagerProvider;
    this.provisionRepositoryProvider = provisionRepositoryProvider;
    this.translatorProvider = translatorProvider;
    this.preferredLocaleProvider = preferredLocaleProvider;
  }

  @Override
  public PackagesViewModel get() {
    return newInstance(sharedPrefsProvider.get(), assetLabelsProvider.get(), paymentManagerProvider.get(), provisionRepositoryProvider.get(), translatorProvider.get(), preferredLocaleProvider.get());
  }

  public static SetupViewModelFactory create(a_2<UserPreferences> sharedPrefsProvider, a_2<AssetLabelsProvider> assetLabelsProvider, a_2<PaymentManager> paymentManagerProvider, a_2<ConsentManager> provisionRepositoryProvider, a_2<TranslationService> translatorProvider, a_2<m0_2<Locale>> preferredLocaleProvider) {
    return new SetupViewModelFactory(sharedPrefsProvider, assetLabelsProvider, paymentManagerProvider, provisionRepositoryProvider, translatorProvider, preferredLocaleProvider);
  }

  /**
   * Builds without providers; the arguments map one to one onto the PackagesViewModel constructor,
   * in the same order.
   */
  public static PackagesViewModel newInstance(UserPreferences sharedPrefs, AssetLabelsProvider assetLabels, PaymentManager paymentManager,
      ConsentManager provisionRepository, TranslationService translator, m0_2<Locale> preferredLocale) {
    return new PackagesViewModel(sharedPrefs, assetLabels, paymentManager, provisionRepository, translator, preferredLocale);
  }
}
