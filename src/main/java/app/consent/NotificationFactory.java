package app.consent;

import androidx.core.app.NotificationManagerCompat;
import androidx.lifecycle.LifecycleOwner;

import api.ConsentManager;
import app.di3.TranslationService;
import gd.a_2;

/**
 * Despite its name, this supplies ConsentViewModel: every get() builds a new view model, and only
 * the providers decide whether dependencies are shared.
 */
public final class NotificationFactory implements a_2<ConsentViewModel> {
  private final a_2<NotificationManagerCompat> notificationManagerProvider;

  private final a_2<ConsentManager> repositoryProvider;

  private final a_2<TranslationService> translatorProvider;

  private final a_2<LifecycleOwner> appLifecycleOwnerProvider;

  public NotificationFactory(a_2<NotificationManagerCompat> notificationManagerProvider, a_2<ConsentManager> repositoryProvider, a_2<TranslationService> translatorProvider, a_2<LifecycleOwner> appLifecycleOwnerProvider) {
    this.notificationManagerProvider = notificationManagerProvider;
    this.repositoryProvider = repositoryProvider;
    this.translatorProvider = translatorProvider;
    this.appLifecycleOwnerProvider = appLifecycleOwnerProvider;
  }

  @Override
  public ConsentViewModel get() {
    return newInstance(notificationManagerProvider.get(), repositoryProvider.get(), translatorProvider.get(), appLifecycleOwnerProvider.get());
  }

  public static NotificationFactory create(a_2<NotificationManagerCompat> notificationManagerProvider, a_2<ConsentManager> repositoryProvider, a_2<TranslationService> translatorProvider, a_2<LifecycleOwner> appLifecycleOwnerProvider) {
    return new NotificationFactory(notificationManagerProvider, repositoryProvider, translatorProvider, appLifecycleOwnerProvider);
  }

  /**
   * Builds without providers; the arguments must keep the ConsentViewModel constructor order.
   */
  public static ConsentViewModel newInstance(NotificationManagerCompat notificationManager, ConsentManager repository, TranslationService translator,
      LifecycleOwner appLifecycleOwner) {
    return new ConsentViewModel(notificationManager, repository, translator, appLifecycleOwner);
  }
}
