/*
 * Builds a GdprSettingViewModel on demand by drawing one dependency from each of five providers
 * and passing them to the view model's constructor. get() queries the providers in
 * constructor-argument order and then delegates to the static newInstance, so construction happens
 * in one place. create is a static equivalent of the constructor. It holds no state besides the
 * five providers.
 */
package app.gdpr.settings;

import androidx.core.app.NotificationManagerCompat;
import androidx.lifecycle.LifecycleOwner;

import api.ConsentManager;

import app.di3.TranslationService;

import app.prefs2.UserPreferences;

import javax.inject.Provider;

public final class NotificationHelperFactory implements Provider<GdprSettingViewModel> {
  private final Provider<NotificationManagerCompat> notificationManagerProvider;

  private final Provider<ConsentManager> repositoryProvider;

  private final Provider<TranslationService> translatorProvider;

  private final Provider<UserPreferences> sharedPrefsProvider;

  private final Provider<LifecycleOwner> appLifecycleOwnerProvider;

  public NotificationHelperFactory(
      Provider<NotificationManagerCompat> notificationManagerProvider,
      Provider<ConsentManager> repositoryProvider,
      Provider<TranslationService> translatorProvider,
      Provider<UserPreferences> sharedPrefsProvider,
      Provider<LifecycleOwner> appLifecycleOwnerProvider) {
    this.notificationManagerProvider = notificationManagerProvider;
    this.repositoryProvider = repositoryProvider;
    this.translatorProvider = translatorProvider;
    this.sharedPrefsProvider = sharedPrefsProvider;
    this.appLifecycleOwnerProvider = appLifecycleOwnerProvider;
  }

  public static NotificationHelperFactory create(
      Provider<NotificationManagerCompat> notificationManagerProvider,
      Provider<ConsentManager> repositoryProvider,
      Provider<TranslationService> translatorProvider,
      Provider<UserPreferences> sharedPrefsProvider,
      Provider<LifecycleOwner> appLifecycleOwnerProvider) {
    return new NotificationHelperFactory(notificationManagerProvider, repositoryProvider, translatorProvider, sharedPrefsProvider, appLifecycleOwnerProvider);
  }

  /**
   * Lets a caller that already holds the five dependencies build the view model without any
   * providers; get() also ends up here.
   */
  public static GdprSettingViewModel newInstance(
      NotificationManagerCompat notificationManager, ConsentManager repository,
      TranslationService translator, UserPreferences sharedPrefs, LifecycleOwner appLifecycleOwner) {
    return new GdprSettingViewModel(notificationManager, repository, translator, sharedPrefs, appLifecycleOwner);
  }

  @Override
  public GdprSettingViewModel get() {
    // Every call asks each provider again and builds a new view model, so whether dependencies are
    // shared between view models depends only on what the providers return.
    return newInstance(notificationManagerProvider.get(), repositoryProvider.get(), translatorProvider.get(), sharedPrefsProvider.get(), appLifecycleOwnerProvider.get());
  }
}
