/*
 * Produces the PlayerRepository that other factories here take as playerTransaction, by handing a
 * PlayerApi and UserPreferences to PlayerApiModule.createPlayerTransaction. get() resolves the API
 * before the preferences. A null repository from the module becomes a NullPointerException.
 */
package app.di.providers;

import javax.inject.Provider;

import dagger.internal.Preconditions;

import app.prefs2.UserPreferences;

import app.tvapi2.PlayerApi;
import app.tvapi2.PlayerRepository;

public final class PlayerTransactionFactory implements Provider<PlayerRepository> {
  private final PlayerApiModule module;
  /**
   * PlayerApiFactory in this package produces this type from interceptors and a base URL.
   */
  private final Provider<PlayerApi> playerApiProvider;
  private final Provider<UserPreferences> sharedPrefsProvider;

  public PlayerTransactionFactory(PlayerApiModule module, Provider<PlayerApi> playerApiProvider, 
                                  Provider<UserPreferences> sharedPrefsProvider) {
    this.module = module;
    this.playerApiProvider = playerApiProvider;
    this.sharedPrefsProvider = sharedPrefsProvider;
  }

  public static PlayerTransactionFactory create(PlayerApiModule module, Provider<PlayerApi> playerApiProvider, 
                                                Provider<UserPreferences> sharedPrefsProvider) {
    return new PlayerTransactionFactory(module, playerApiProvider, sharedPrefsProvider);
  }

  public static PlayerRepository providePlayerTransaction(PlayerApiModule instance, PlayerApi playerApi,
                                                          UserPreferences sharedPrefs) {
    return Preconditions.checkNotNull(instance.createPlayerTransaction(playerApi, sharedPrefs));
  }

  @Override
  public PlayerRepository get() {
    // No repository is kept; the module is called again on each get().
    return providePlayerTransaction(module, playerApiProvider.get(), sharedPrefsProvider.get());
  }
}
