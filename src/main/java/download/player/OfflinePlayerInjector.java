/*
 * Sets three dependencies on an OfflinePlayerActivity through static methods, each writing one
 * activity field with the value passed in.
 */
package download.player;

import app.norvator.tv.norvator.player.ui.offline.OfflinePlayerActivity;

import app.util3.DebugInfoAdapter;

import com.google.android.exoplayer2.ExoPlayer;

import javax.inject.Provider;

import app.di3.TranslationService;

public final class OfflinePlayerInjector {
  private Provider<ExoPlayer> playerProvider;

  private Provider<DebugInfoAdapter> debugAdapterProvider;

  private Provider<TranslationService> translatorProvider;

  /**
   * Assigns with no null check and replaces any earlier value; callers must run it before the
   * activity reads the field.
   */
  public static void injectDebugAdapter(OfflinePlayerActivity activity,
                                        DebugInfoAdapter debugAdapter) {
    activity.debugAdapter = debugAdapter;
  }

  public static void injectPlayer(OfflinePlayerActivity activity,
                                  ExoPlayer player) {
    activity.player = player;
  }

  public static void injectTranslator(OfflinePlayerActivity activity,
                                      TranslationService translator) {
    activity.translator = translator;
  }
}
