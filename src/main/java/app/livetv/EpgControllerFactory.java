/*
 * Builds a LiveTvViewModel for dependency injection from nine providers. They supply the TV API,
 * an EPG controller, a live TV collection string, a translation service, a Flow<Unit> of
 * process-resumed events, preferences, the favourites repository, a coroutine dispatcher and a
 * translations flow delegate. create wraps the providers, get takes one value from each, and
 * newEpgController forwards them unchanged to the LiveTvViewModel constructor. Callers that
 * already hold the values can call newEpgController to build the same object.
 */
package app.livetv;

import app.tvapi.TvApi;

import app.norvator.tv.norvator.msq.MsqEPGController;

import javax.inject.Provider;

import kotlin.Unit;

import app.di3.TranslationService;

import kotlinx.coroutines.CoroutineDispatcher;

import kotlinx.coroutines.flow.Flow;

import app.favourites.FavouritesRepository;

import app.translations.StringFlowDelegate;

import app.prefs2.UserPreferences;

public final class EpgControllerFactory implements Provider {
  private final Provider<TvApi> tvApiTransactionProvider;
  private final Provider<MsqEPGController> epgControllerProvider;
  /**
   * The collection string is passed through to LiveTvViewModel without any check here.
   */
  private final Provider<String> livetvCollectionProvider;
  private final Provider<TranslationService> translatorProvider;
  /**
   * The flow object itself is handed over; this factory never collects it.
   */
  private final Provider<Flow<Unit>> processResumedEventProvider;
  private final Provider<UserPreferences> sharedPrefsProvider;
  private final Provider<FavouritesRepository> favouritesManagerProvider;
  private final Provider<CoroutineDispatcher> dispatcherProvider;
  private final Provider<StringFlowDelegate> newTranslationsEventProvider;
  public EpgControllerFactory(Provider<TvApi> tvApiTransactionProvider,
      Provider<MsqEPGController> epgControllerProvider,
      Provider<String> livetvCollectionProvider, Provider<TranslationService> translatorProvider,
      Provider<Flow<Unit>> processResumedEventProvider,
      Provider<UserPreferences> sharedPrefsProvider,
      Provider<FavouritesRepository> favouritesManagerProvider,
      Provider<CoroutineDispatcher> dispatcherProvider,
      Provider<StringFlowDelegate> newTranslationsEventProvider) {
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
  public static EpgControllerFactory create(Provider<TvApi> tvApiTransactionProvider,
      Provider<MsqEPGController> epgControllerProvider,
      Provider<String> livetvCollectionProvider, Provider<TranslationService> translatorProvider,
      Provider<Flow<Unit>> processResumedEventProvider,
      Provider<UserPreferences> sharedPrefsProvider,
      Provider<FavouritesRepository> favouritesManagerProvider,
      Provider<CoroutineDispatcher> dispatcherProvider,
      Provider<StringFlowDelegate> newTranslationsEventProvider) {
    return new EpgControllerFactory(tvApiTransactionProvider, epgControllerProvider, livetvCollectionProvider, translatorProvider, processResumedEventProvider, sharedPrefsProvider, favouritesManagerProvider, dispatcherProvider, newTranslationsEventProvider);
  }
  /**
   * Values are forwarded by position, so the parameter order here must match the LiveTvViewModel
   * constructor; the two flow-related inputs have different types, so a swap between them fails to
   * compile.
   */
  public static LiveTvViewModel newEpgController(TvApi tvApi, MsqEPGController epgController,
      String livetvCollection, TranslationService translator, Flow<Unit> processResumedEvent,
      UserPreferences sharedPrefs, FavouritesRepository favouritesManager,
      CoroutineDispatcher dispatcher, StringFlowDelegate newTranslationsEvent) {
    return new LiveTvViewModel(tvApi, epgController, livetvCollection, translator, processResumedEvent, sharedPrefs, favouritesManager, dispatcher, newTranslationsEvent);
  }
  /**
   * Queries every provider in field order on each call and returns a fresh LiveTvViewModel, so the
   * factory itself caches and shares nothing.
   */
  @Override public LiveTvViewModel get() {
    return newEpgController(tvApiTransactionProvider.get(), epgControllerProvider.get(), livetvCollectionProvider.get(), translatorProvider.get(), processResumedEventProvider.get(), sharedPrefsProvider.get(), favouritesManagerProvider.get(), dispatcherProvider.get(), newTranslationsEventProvider.get());
  }
}
