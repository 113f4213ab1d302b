/*
 * Builds a ChangeEpgForChannelWatcher through ActivityServicesModule.createChangeEpgWatcher from a
 * PlayerRepository, a CoroutineScope and a BooleanFlowDelegate. The constructor only stores the
 * module and three providers, so nothing is resolved until get(). get() pulls one value from each
 * provider and hands them to the static provide method. That method can also be called directly
 * with values already built, and it turns a null module result into a NullPointerException.
 */
package app.di.providers;

import app.norvator.tv.norvator.player.core.ChangeEpgForChannelWatcher;

import kotlinx.coroutines.CoroutineScope;

import javax.inject.Provider;

import dagger.internal.Preconditions;

import app.tvapi2.PlayerRepository;

import app.ui.BooleanFlowDelegate;

public final class ChangeEpgForChannelWatcherFactory implements Provider<ChangeEpgForChannelWatcher> {
  private final ActivityServicesModule module;
  /**
   * Yields the PlayerRepository that reaches the module as its playerTransaction argument.
   */
  private final Provider<PlayerRepository> playerTransactionProvider;
  private final Provider<CoroutineScope> scopeProvider;
  private final Provider<BooleanFlowDelegate> isProcessResumedProvider;

  public ChangeEpgForChannelWatcherFactory(ActivityServicesModule module, 
                                          Provider<PlayerRepository> playerTransactionProvider,
                                          Provider<CoroutineScope> scopeProvider,
                                          Provider<BooleanFlowDelegate> isProcessResumedProvider) {
    this.module = module;
    this.playerTransactionProvider = playerTransactionProvider;
    this.scopeProvider = scopeProvider;
    this.isProcessResumedProvider = isProcessResumedProvider;
  }

  public static ChangeEpgForChannelWatcherFactory create(ActivityServicesModule module, 
                                                        Provider<PlayerRepository> playerTransactionProvider,
                                                        Provider<CoroutineScope> scopeProvider,
                                                        Provider<BooleanFlowDelegate> isProcessResumedProvider) {
    return new ChangeEpgForChannelWatcherFactory(module, playerTransactionProvider, scopeProvider, isProcessResumedProvider);
  }

  public static ChangeEpgForChannelWatcher provideChangeEpgForChannelWatcher(ActivityServicesModule instance, 
                                                                             PlayerRepository playerTransaction,
                                                                             CoroutineScope scope,
                                                                             BooleanFlowDelegate isProcessResumed) {
    return Preconditions.checkNotNull(instance.createChangeEpgWatcher(playerTransaction, scope, isProcessResumed));
  }

  @Override
  public ChangeEpgForChannelWatcher get() {
    // Java evaluates arguments left to right, so the repository is fetched first, then the scope,
    // then the flag delegate. A provider that throws stops the call before the module is reached.
    return provideChangeEpgForChannelWatcher(module, playerTransactionProvider.get(), 
                                            scopeProvider.get(), isProcessResumedProvider.get());
  }
}
