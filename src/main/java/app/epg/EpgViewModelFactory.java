/*
 * Builds ShortEpgWatcher objects for dependency injection. The constructor only stores five
 * providers, and get resolves each one and hands the instances to newInstance, which calls the
 * ShortEpgWatcher constructor. create is a static alternative to the constructor, and newInstance
 * can be used on its own when the dependencies are already resolved.
 */
package app.epg;

import androidx.lifecycle.LiveData;

import app.norvator.tv.norvator.msq.MsqEPGController;

import app.base2.AppStateEvent;

import app.cast.CastState;

import app.ui.BooleanFlowDelegate;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineScope;

public final class EpgViewModelFactory implements Provider<ShortEpgWatcher> {
  private final Provider<MsqEPGController> epgControllerProvider;

  private final Provider<CoroutineScope> scopeProvider;

  private final Provider<BooleanFlowDelegate> isProcessResumedProvider;

  private final Provider<AppStateEvent> appStateEventProvider;

  private final Provider<LiveData<CastState>> castStateProvider;

  /**
   * The providers are stored, not called, so nothing is resolved until get runs.
   */
  public EpgViewModelFactory(Provider<MsqEPGController> epgControllerProvider, Provider<CoroutineScope> scopeProvider,
      Provider<BooleanFlowDelegate> isProcessResumedProvider, Provider<AppStateEvent> appStateEventProvider,
      Provider<LiveData<CastState>> castStateProvider) {
    this.epgControllerProvider = epgControllerProvider;
    this.scopeProvider = scopeProvider;
    this.isProcessResumedProvider = isProcessResumedProvider;
    this.appStateEventProvider = appStateEventProvider;
    this.castStateProvider = castStateProvider;
  }

  public static EpgViewModelFactory create(Provider<MsqEPGController> epgControllerProvider,
      Provider<CoroutineScope> scopeProvider, Provider<BooleanFlowDelegate> isProcessResumedProvider,
      Provider<AppStateEvent> appStateEventProvider, Provider<LiveData<CastState>> castStateProvider) {
    return new EpgViewModelFactory(epgControllerProvider, scopeProvider, isProcessResumedProvider, appStateEventProvider, castStateProvider);
  }

  public static ShortEpgWatcher newInstance(MsqEPGController epgController, CoroutineScope scope,
      BooleanFlowDelegate isProcessResumed, AppStateEvent appStateEvent, LiveData<CastState> castState) {
    return new ShortEpgWatcher(epgController, scope, isProcessResumed, appStateEvent, castState);
  }

  @Override
  public ShortEpgWatcher get() {
    // Arguments are evaluated left to right, so the providers resolve in constructor order and
    // again on every call, giving a new ShortEpgWatcher each time; if one provider throws, no
    // watcher is built.
    return newInstance(epgControllerProvider.get(), scopeProvider.get(), isProcessResumedProvider.get(), appStateEventProvider.get(), castStateProvider.get());
  }
}
