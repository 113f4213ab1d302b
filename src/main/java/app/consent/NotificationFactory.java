/*
 * Builds ConsentViewModel objects from a NotificationManagerCompat, a ConsentManager, a
 * TranslationService and a LifecycleOwner. Providers handed to create or the constructor are
 * stored untouched and only resolved in get, which passes the four results to newInstance.
 * newInstance can also be called directly with ready objects.
 */
package app.consent;

import androidx.core.app.NotificationManagerCompat;
import androidx.lifecycle.LifecycleOwner;

import api.ConsentManager;
import app.di3.TranslationService;
import javax.inject.Provider;

public final class NotificationFactory implements Provider<ConsentViewModel> {
  private final Provider<NotificationManagerCompat> notificationManagerProvider;

  private final Provider<ConsentManager> repositoryProvider;

  private final Provider<TranslationService> translatorProvider;

  private final Provider<LifecycleOwner> appLifecycleOwnerProvider;

  public NotificationFactory(Provider<NotificationManagerCompat> notificationManagerProvider, Provider<ConsentManager> repositoryProvider, Provider<TranslationService> translatorProvider, Provider<LifecycleOwner> appLifecycleOwnerProvider) {
    this.notificationManagerProvider = notificationManagerProvider;
    this.repositoryProvider = repositoryProvider;
    this.translatorProvider = translatorProvider;
    this.appLifecycleOwnerProvider = appLifecycleOwnerProvider;
  }

  @Override
  public ConsentViewModel get() {
    // Resolves the notification manager, consent repository, translator and lifecycle owner in
    // that order and builds a new view model on every call. An exception from any provider stops
    // construction.
    return newInstance(notificationManagerProvider.get(), repositoryProvider.get(), translatorProvider.get(), appLifecycleOwnerProvider.get());
  }

  public static NotificationFactory create(Provider<NotificationManagerCompat> notificationManagerProvider, Provider<ConsentManager> repositoryProvider, Provider<TranslationService> translatorProvider, Provider<LifecycleOwner> appLifecycleOwnerProvider) {
    return new NotificationFactory(notificationManagerProvider, repositoryProvider, translatorProvider, appLifecycleOwnerProvider);
  }

  /**
   * Every parameter has its own type, so reordering arguments here or in get is caught at compile
   * time.
   */
  public static ConsentViewModel newInstance(NotificationManagerCompat notificationManager, ConsentManager repository, TranslationService translator,
      LifecycleOwner appLifecycleOwner) {
    return new ConsentViewModel(notificationManager, repository, translator, appLifecycleOwner);
  }
}
