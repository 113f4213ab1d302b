/*
 * Static setters that write dependencies into the fields of a PlayerActivity, one field per
 * method. Each method does a single assignment with no checks and no shared state, so they can run
 * in any order. A later call for the same field replaces the earlier value, and a null argument is
 * stored as given.
 */
package app.di.player;

import android.media.AudioManager;

import app.norvator.tv.norvator.player.core.ChangeEpgForChannelWatcher;
import app.norvator.tv.norvator.player.ui.PlayerActivity;

import app.base2.LogOutEvent;

import app.blackout.BlackoutManager;

import app.cast.CastDevicePopup;

import app.chromecast.CastController;

import app.player.countdown.CurrentEpgTracker;

import app.prefs2.UserPreferences;

import app.di3.TranslationService;

import app.player2.MirrorPlayerProvider;
import app.player2.PlayerController;

import app.util3.DebugInfoAdapter;

import javax.inject.Provider;

public final class PlayerActivityMembersInjector {
  private Provider<PlayerViewModel> playerViewModelProvider;

  private Provider<DebugInfoAdapter> debugAdapterProvider;

  private Provider<BlackoutManager> blackoutsManagerProvider;

  private Provider<UserPreferences> sharedPrefsProvider;

  private Provider<CurrentEpgTracker> restartEpgUpdaterProvider;

  private Provider<ChangeEpgForChannelWatcher> changeEpgForChannelWatcherProvider;

  private Provider<PlayerController> playerControllerProvider;

  private Provider<TranslationService> translatorProvider;

  private Provider<AudioManager> audioManagerProvider;

  private Provider<CastDevicePopup> castDialogProvider;

  private Provider<LogOutEvent> logOutEventProvider;

  private Provider<CastController> mirrorHandlerProvider;

  private Provider<MirrorPlayerProvider> mirrorPlayerProvider;

  /**
   * A null instance makes the assignment throw NullPointerException; the same holds for every
   * setter below.
   */
  public static void injectAudioManager(PlayerActivity instance, AudioManager audioManager) {
    instance.audioManager = audioManager;
  }

  public static void injectBlackoutsManager(PlayerActivity instance,
      BlackoutManager blackoutsManager) {
    instance.blackoutsManager = blackoutsManager;
  }

  public static void injectCastDialog(PlayerActivity instance, CastDevicePopup castDialog) {
    instance.castDialog = castDialog;
  }

  /**
   * The method name is shorter than the field it sets, changeEpgForChannelWatcher.
   */
  public static void injectChangeEpgWatcher(PlayerActivity instance,
      ChangeEpgForChannelWatcher changeEpgForChannelWatcher) {
    instance.changeEpgForChannelWatcher = changeEpgForChannelWatcher;
  }

  public static void injectDebugAdapter(PlayerActivity instance, DebugInfoAdapter debugAdapter) {
    instance.debugAdapter = debugAdapter;
  }

  public static void injectLogOutEvent(PlayerActivity instance, LogOutEvent logOutEvent) {
    instance.logOutEvent = logOutEvent;
  }

  /**
   * Takes a CastController and stores it in the field named mirrorHandler.
   */
  public static void injectMirrorHandler(PlayerActivity instance, CastController mirrorHandler) {
    instance.mirrorHandler = mirrorHandler;
  }

  /**
   * Stores a MirrorPlayerProvider object itself, not a javax.inject.Provider wrapper, in the
   * activity field mirrorPlayerProvider.
   */
  public static void injectMirrorPlayer(PlayerActivity instance,
      MirrorPlayerProvider mirrorPlayerProvider) {
    instance.mirrorPlayerProvider = mirrorPlayerProvider;
  }

  public static void injectPlayerController(PlayerActivity instance,
      PlayerController playerController) {
    instance.playerController = playerController;
  }

  /**
   * The view model arrives ready-made; PlayerViewModelFactory.get() is one source of such
   * instances.
   */
  public static void injectPlayerViewModel(PlayerActivity instance,
      PlayerViewModel playerViewModel) {
    instance.playerViewModel = playerViewModel;
  }

  /**
   * Sets restartEpgUpdater from a CurrentEpgTracker; the field and parameter names differ from the
   * type name.
   */
  public static void injectRestartEpgUpdater(PlayerActivity instance,
      CurrentEpgTracker restartEpgUpdater) {
    instance.restartEpgUpdater = restartEpgUpdater;
  }

  public static void injectSharedPrefs(PlayerActivity instance, UserPreferences sharedPrefs) {
    instance.sharedPrefs = sharedPrefs;
  }

  /**
   * Sets the activity's translator, the same TranslationService type that
   * TranslatorMembersInjector sets on PackageOfferFragment.
   */
  public static void injectTranslator(PlayerActivity instance, TranslationService translator) {
    instance.translator = translator;
  }
}
