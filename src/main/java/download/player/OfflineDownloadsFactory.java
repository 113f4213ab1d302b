/*
 * Builds DownloadPlayerViewModel objects for dependency injection. The seven dependency providers
 * are kept as fields. Each get() call asks every provider for a value and passes the results, in a
 * fixed order, through createInstance to the view model constructor. The static create method
 * gives the same result as the constructor. createInstance lets code that already holds the
 * dependencies build a view model without providers. The factory keeps no state besides the
 * provider references, so whether dependencies are reused across view models depends on the
 * providers themselves.
 */
package download.player;

import app.download.monitor.PlaybackStatsTracker;

import app.download4.DownloadDrmCoordinator;

import app.download4.FetchDownloadsUseCase;

import app.player.countdown.StopMarkerController;

import app.player.tracks.TrackSelectionManager;

import app.prefs2.UserPreferences;

import com.google.android.exoplayer2.upstream.cache.CacheDataSource;

import javax.inject.Provider;

/**
 * Creates {@link DownloadPlayerViewModel} instances from the providers of its dependencies.
 *
 * @see inject.Provider
 */
public final class OfflineDownloadsFactory implements Provider {

  /**
   * Providers are kept unresolved, so each dependency is obtained only when get() runs, not when
   * the factory is built.
   */
  private final Provider<FetchDownloadsUseCase> fetchDownloadsUseCaseProvider;

  private final Provider<DownloadDrmCoordinator> renewLicenseUseCaseProvider;

  private final Provider<CacheDataSource.Factory> readOnlyDataSourceFactoryProvider;

  private final Provider<PlaybackStatsTracker> downloadStatsTimerManagerProvider;

  private final Provider<StopMarkerController> stopMarkerControllerProvider;

  private final Provider<TrackSelectionManager> trackSelectionControllerProvider;

  private final Provider<UserPreferences> sharedPrefsProvider;

  /**
   * Stores the providers as given, with no null checks; a null provider shows up only later, as a
   * NullPointerException inside get().
   */
  public OfflineDownloadsFactory(
      Provider<FetchDownloadsUseCase> fetchDownloadsUseCaseProvider,
      Provider<DownloadDrmCoordinator> renewLicenseUseCaseProvider,
      Provider<CacheDataSource.Factory> readOnlyDataSourceFactoryProvider,
      Provider<PlaybackStatsTracker> downloadStatsTimerManagerProvider,
      Provider<StopMarkerController> stopMarkerControllerProvider,
      Provider<TrackSelectionManager> trackSelectionControllerProvider,
      Provider<UserPreferences> sharedPrefsProvider) {
    this.fetchDownloadsUseCaseProvider = fetchDownloadsUseCaseProvider;
    this.renewLicenseUseCaseProvider = renewLicenseUseCaseProvider;
    this.readOnlyDataSourceFactoryProvider = readOnlyDataSourceFactoryProvider;
    this.downloadStatsTimerManagerProvider = downloadStatsTimerManagerProvider;
    this.stopMarkerControllerProvider = stopMarkerControllerProvider;
    this.trackSelectionControllerProvider = trackSelectionControllerProvider;
    this.sharedPrefsProvider = sharedPrefsProvider;
  }

  /**
   * Takes the providers in the same order as the constructor and simply forwards them.
   */
  public static OfflineDownloadsFactory create(
      Provider<FetchDownloadsUseCase> fetchDownloadsUseCaseProvider,
      Provider<DownloadDrmCoordinator> renewLicenseUseCaseProvider,
      Provider<CacheDataSource.Factory> readOnlyDataSourceFactoryProvider,
      Provider<PlaybackStatsTracker> downloadStatsTimerManagerProvider,
      Provider<StopMarkerController> stopMarkerControllerProvider,
      Provider<TrackSelectionManager> trackSelectionControllerProvider,
      Provider<UserPreferences> sharedPrefsProvider) {
    return new OfflineDownloadsFactory(fetchDownloadsUseCaseProvider, renewLicenseUseCaseProvider, readOnlyDataSourceFactoryProvider, downloadStatsTimerManagerProvider, stopMarkerControllerProvider, trackSelectionControllerProvider, sharedPrefsProvider);
  }

  /**
   * Needs no factory instance and passes its arguments straight to the view model constructor in
   * the order received.
   */
  public static DownloadPlayerViewModel createInstance(FetchDownloadsUseCase fetchDownloadsUseCase,
      DownloadDrmCoordinator renewLicenseUseCase,
      CacheDataSource.Factory readOnlyDataSourceFactory,
      PlaybackStatsTracker downloadStatsTimerManager,
      StopMarkerController stopMarkerController,
      TrackSelectionManager trackSelectionController, UserPreferences sharedPrefs) {
    return new DownloadPlayerViewModel(fetchDownloadsUseCase, renewLicenseUseCase, readOnlyDataSourceFactory, downloadStatsTimerManager, stopMarkerController, trackSelectionController, sharedPrefs);
  }

  /**
   * Provides the object that this provider creates.
   *
   * @return a new object
   */
  @Override
  public DownloadPlayerViewModel get() {
    // Calls get() on each provider from left to right in argument order, then constructs a new
    // view model, so every call returns a distinct object; an exception from any provider ends the
    // call before construction.
    return OfflineDownloadsFactory.createInstance(fetchDownloadsUseCaseProvider.get(), renewLicenseUseCaseProvider.get(), readOnlyDataSourceFactoryProvider.get(), downloadStatsTimerManagerProvider.get(), stopMarkerControllerProvider.get(), trackSelectionControllerProvider.get(), sharedPrefsProvider.get());
  }
}
