package app.livetv;

import app.tvapi.TvApi;

import app.norvator.tv.norvator.msq.MsqEPGController;

import gd.a_2;

import kotlin.Unit;

import app.di3.TranslationService;

import pd.i0_2;

import kotlinx.coroutines.flow.h_2;

import app.favourites.FavouritesRepository;

import app.translations.StringFlowDelegate;

import app.prefs2.UserPreferences;

/**
 * Builds a LiveTvViewModel from the TV API, EPG controller, live TV collection, translations,
 * resume events, preferences, favourites, a dispatcher and the translation update delegate.
 */
public final class EpgControllerFactory implements a_2 {
  private final a_2<TvApi> tvApiTransactionProvider;
  private final a_2<MsqEPGController> epgControllerProvider;
  private final a_2<String> livetvCollectionProvider;
  private final a_2<TranslationService> translatorProvider;
  private final a_2<h_2<Unit>> processResumedEventProvider;
  private final a_2<UserPreferences> sharedPrefsProvider;
  private final a_2<FavouritesRepository> favouritesManagerProvider;
  private final a_2<i0_2> dispatcherProvider;
  private final a_2<StringFlowDelegate> newTranslationsEventProvider;
  public EpgControllerFactory(a_2<TvApi> tvApiTransactionProvider,
      a_2<MsqEPGController> epgControllerProvider,
      a_2<String> livetvCollectionProvider, a_2<TranslationService> translatorProvider,
      a_2<h_2<Unit>> processResumedEventProvider,
      a_2<UserPreferences> sharedPrefsProvider,
      a_2<FavouritesRepository> favouritesManagerProvider,
      a_2<i0_2> dispatcherProvider,
      a_2<StringFlowDelegate> newTranslationsEventProvider) {
    this.tvApiTransactionProvider = tvApiTransactionProvider;
    this.epgControllerProvider = epgControllerProvider;
    this.livetvCollectionProvider = livetvCollectionProvider;
    this.translatorProvider = translatorProvider;
    this.processResumedEventProvider = processResumedEventProvider;
    this.sharedPrefsProvider = sharedPrefsProvider;
    this.favouritesManagerProvider = favouritesManagerProvider;
    this.dispatcherProvider = dispatcherProvider;
    this.newTranslationsEventProvider = newTranslationsEventProvider;
  }
  public static EpgControllerFactory create(a_2<TvApi> tvApiTransactionProvider,
      a_2<MsqEPGController> epgControllerProvider,
      a_2<String> livetvCollectionProvider, a_2<TranslationService> translatorProvider,
      a_2<h_2<Unit>> processResumedEventProvider,
      a_2<UserPreferences> sharedPrefsProvider,
      a_2<FavouritesRepository> favouritesManagerProvider,
      a_2<i0_2> dispatcherProvider,
      a_2<StringFlowDelegate> newTranslationsEventProvider) {
    return new EpgControllerFactory(tvApiTransactionProvider, epgControllerProvider, livetvCollectionProvider, translatorProvider, processResumedEventProvider, sharedPrefsProvider, favouritesManagerProvider, dispatcherProvider, newTranslationsEventProvider);
  }
  /**
   * Static, so the view model can be built from ready instances. The collection string is passed
   * through unchecked, so a null or empty value reaches the view model as given.
   */
  public static LiveTvViewModel newEpgController(TvApi tvApi, MsqEPGController epgController,
      String livetvCollection, TranslationService translator, h_2<Unit> processResumedEvent,
      UserPreferences sharedPrefs, FavouritesRepository favouritesManager,
      i0_2 dispatcher, StringFlowDelegate newTranslationsEvent) {
    return new LiveTvViewModel(tvApi, epgController, livetvCollection, translator, processResumedEvent, sharedPrefs, favouritesManager, dispatcher, newTranslationsEvent);
  }
  /**
   * Returns a new view model on every call, after asking all nine providers again, left to right
   * in parameter order.
   */
  @Override public LiveTvViewModel get() {
    return newEpgController(tvApiTransactionProvider.get(), epgControllerProvider.get(), livetvCollectionProvider.get(), translatorProvider.get(), processResumedEventProvider.get(), sharedPrefsProvider.get(), favouritesManagerProvider.get(), dispatcherProvider.get(), newTranslationsEventProvider.get());
  }
}
