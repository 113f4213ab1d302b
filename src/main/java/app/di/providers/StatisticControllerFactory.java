/*
 * Builds a QosTracker by giving StatisticsModule.createStatisticsController a NotificationSocket,
 * UserPreferences, a CoroutineScope, a BouquetNotifier and a DebugInfoAdapter. The constructor
 * stores the module and five providers. get() resolves them in field order and calls the static
 * provide method, which throws NullPointerException on a null tracker. DefaultTrackSelectorFactory
 * and PlayerControllerFactory in this package consume the QosTracker type it yields.
 */
package app.di.providers;

import app.controllers.BouquetNotifier;

import kotlinx.coroutines.CoroutineScope;

import app.util3.DebugInfoAdapter;

import javax.inject.Provider;

import app.messagequeue.NotificationSocket;

import dagger.internal.Preconditions;

import app.prefs2.UserPreferences;

import app.player3.QosTracker;

public final class StatisticControllerFactory implements Provider<QosTracker> {
  private final StatisticsModule module;
  private final Provider<NotificationSocket> messageQueueProvider;
  private final Provider<UserPreferences> sharedPrefsProvider;
  /**
   * StatisticsModule also has createScope, which CoroutineScopeFactory exposes; whether that scope
   * is the one that arrives here depends on how this provider is wired.
   */
  private final Provider<CoroutineScope> scopeProvider;
  private final Provider<BouquetNotifier> msqBouquetControllerProvider;
  /**
   * PlayerControllerFactory also takes BouquetNotifier and DebugInfoAdapter, so the tracker and
   * the controller receive the same instances only if their providers return them.
   */
  private final Provider<DebugInfoAdapter> debugViewAdapterProvider;

  public StatisticControllerFactory(StatisticsModule module, Provider<NotificationSocket> messageQueueProvider, 
                                   Provider<UserPreferences> sharedPrefsProvider,
                                   Provider<CoroutineScope> scopeProvider,
                                   Provider<BouquetNotifier> msqBouquetControllerProvider,
                                   Provider<DebugInfoAdapter> debugViewAdapterProvider) {
    this.module = module;
    this.messageQueueProvider = messageQueueProvider;
    this.sharedPrefsProvider = sharedPrefsProvider;
    this.scopeProvider = scopeProvider;
    this.msqBouquetControllerProvider = msqBouquetControllerProvider;
    this.debugViewAdapterProvider = debugViewAdapterProvider;
  }

  public static StatisticControllerFactory create(StatisticsModule module, Provider<NotificationSocket> messageQueueProvider, 
                                                 Provider<UserPreferences> sharedPrefsProvider,
                                                 Provider<CoroutineScope> scopeProvider,
                                                 Provider<BouquetNotifier> msqBouquetControllerProvider,
                                                 Provider<DebugInfoAdapter> debugViewAdapterProvider) {
    return new StatisticControllerFactory(module, messageQueueProvider, sharedPrefsProvider, scopeProvider,
                                          msqBouquetControllerProvider, debugViewAdapterProvider);
  }

  /**
   * Static so it can be called with values already built. Apart from the returned tracker, no
   * argument is checked here.
   */
  public static QosTracker provideStatisticController(StatisticsModule instance, NotificationSocket messageQueue,
                                                           UserPreferences sharedPrefs, CoroutineScope scope,
                                                           BouquetNotifier msqBouquetController,
                                                           DebugInfoAdapter debugViewAdapter) {
    return Preconditions.checkNotNull(instance.createStatisticsController(messageQueue, sharedPrefs, scope,
                                                                 msqBouquetController, debugViewAdapter));
  }

  @Override
  public QosTracker get() {
    // If one of these providers throws, the ones after it are not called and no tracker is built.
    return provideStatisticController(module, messageQueueProvider.get(), sharedPrefsProvider.get(),
                                      scopeProvider.get(), msqBouquetControllerProvider.get(),
                                      debugViewAdapterProvider.get());
  }
}
