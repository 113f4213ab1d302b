/*
 * Supplies a new BlackoutManager from each get(). The PlayerRepository and the CoroutineScope are
 * taken from the two wrapped providers at that moment, not at construction, so each manager gets
 * whatever those providers hand out when it is built.
 */
package app.blackout;

import app.tvapi2.PlayerRepository;
import javax.inject.Provider;
import kotlinx.coroutines.CoroutineScope;

/** Builds the player's BlackoutManager from the player repository and the scope, anew on each get(). */
public final class BlackoutManagerFactory implements Provider<BlackoutManager> {
  private final Provider<PlayerRepository> playerTransactionProvider;
  private final Provider<CoroutineScope> scopeProvider;

  public BlackoutManagerFactory(Provider<PlayerRepository> playerTransactionProvider, Provider<CoroutineScope> scopeProvider) {
    this.playerTransactionProvider = playerTransactionProvider;
    this.scopeProvider = scopeProvider;
  }

  /**
   * Same as calling the constructor; it keeps the providers themselves, not values taken from
   * them.
   */
  public static BlackoutManagerFactory create(Provider<PlayerRepository> playerTransactionProvider,
      Provider<CoroutineScope> scopeProvider) {
    return new BlackoutManagerFactory(playerTransactionProvider, scopeProvider);
  }

  @Override
  public BlackoutManager get() {
    return new BlackoutManager(playerTransactionProvider.get(), scopeProvider.get());
  }
}
