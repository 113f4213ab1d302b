package app.di.providers;

import kotlinx.coroutines.CoroutineScope;

import app.player.countdown.CurrentEpgTracker;

import javax.inject.Provider;

import dagger.internal.Preconditions;

import app.tvapi2.PlayerRepository;

/**
 * Provides a CurrentEpgTracker, built by the module's createPlayerObserver from the
 * PlayerRepository and a coroutine scope.
 */
public final class PlaybackTrackerFactory implements Provider<CurrentEpgTracker> {
  private final ActivityServicesModule module;
  private final Provider<PlayerRepository> playerTransactionProvider;
  private final Provider<CoroutineScope> scopeProvider;

  public PlaybackTrackerFactory(ActivityServicesModule module, Provider<PlayerRepository> playerTransactionProvider,
                               Provider<CoroutineScope> scopeProvider) {
    this.module = module;
    this.playerTransactionProvider = playerTransactionProvider;
    this.scopeProvider = scopeProvider;
  }

  public static PlaybackTrackerFactory create(ActivityServicesModule module, Provider<PlayerRepository> playerTransactionProvider,
                                             Provider<CoroutineScope> scopeProvider) {
    return new PlaybackTrackerFactory(module, playerTransactionProvider, scopeProvider);
  }

  public static CurrentEpgTracker providePlaybackTracker(ActivityServicesModule instance, 
                                                         PlayerRepository playerTransaction, CoroutineScope scope) {
    return Preconditions.checkNotNull(instance.createPlayerObserver(playerTransaction, scope));
  }

  @Override
  public CurrentEpgTracker get() {
    // Both providers are resolved on each call. The tracker shares a repository or scope with
    // other users only if those providers return shared instances.
    return providePlaybackTracker(module, playerTransactionProvider.get(), scopeProvider.get());
  }
}
