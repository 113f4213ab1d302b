/*
 * Builds TvApiDetailsViewModel objects for a dependency-injection graph from 43 providers of
 * widely varied types. The constructor, or the static create method, only stores the providers.
 * get() resolves every provider and forwards the values to newInstance, which passes them by
 * position to the TvApiDetailsViewModel constructor. Nothing is resolved before get() runs, and
 * each get() call builds a separate view model. The positional hand-off needs the most care: some
 * parameters share a type, so the compiler will not flag a swap between them.
 */
package app.norvator.tv.norvator.tvapi.details;

import android.net.ConnectivityManager;

import androidx.core.app.NotificationManagerCompat;
import androidx.lifecycle.LifecycleOwner;

import app.bookmark.BookmarkManager;

import app.cast.CastViewRepository;

import app.cast.ui.StopMarkerFlow;

import app.config.FeatureConfig;

import app.controllers.RecordingsMessageRepository;
import app.controllers.RemindersRepository;
import app.tvapi.StopMarkerRepository;

import app.components.NpvrManager;

import app.details2.DetailsRowsRepository;

import permission.PermissionChecker;
import app.di3.TranslationService;

import app.download2.DownloadItemFlowWrapper;
import app.download2.MapFlowWrapper;
import app.download2.PairFlowWrapper;
import app.download2.NorvatorBandwidthMeter;

import app.download4.DownloadManager2;
import app.download4.DownloadDrmCoordinator;
import app.download4.DownloadServiceController;
import app.download4.DownloadStore;
import app.download4.FetchDownloadsUseCase;
import app.download4.PauseDownloadUseCase;

import app.ds.timelabel.AssetLabelEnricher;

import app.zenvoto.ZenvotoHelper;

import app.member.MemberSelector;

import app.messagequeue.NotificationSocket;

import app.prefs2.IntentEvents;
import app.prefs2.UserPreferences;

import app.rent.dialog.RentFlow;

import app.norvator.tv.norvator.model.tvapi.DeletableType;

import app.tvapi.TvApi;

import app.ui.CurrentAssetFlowDelegate;
import app.ui.PlaybackAssetResolver;

import com.google.android.exoplayer2.ExoPlayer;

import kotlin.Unit;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.MutableSharedFlow;

import vallenor.ParentalControlChecker;

import download.MediaParametersFactory;

/**
 * Creates {@link TvApiDetailsViewModel} instances from their providers.
 */
public final class TvApiDetailsViewModelFactory implements javax.inject.Provider<TvApiDetailsViewModel> {

    /**
     * Each field holds an unresolved provider. It is read only inside get(), and get() calls it
     * exactly once for every view model built.
     */
    private final javax.inject.Provider<MemberSelector> removedMemberUseCaseProvider;
    private final javax.inject.Provider<TranslationService> translatorProvider;
    private final javax.inject.Provider<PermissionChecker> permissionManagerProvider;
    private final javax.inject.Provider<UserPreferences> sharedPrefsProvider;
    private final javax.inject.Provider<NotificationManagerCompat> notificationManagerProvider;
    private final javax.inject.Provider<RentFlow> rentManagerProvider;
    private final javax.inject.Provider<ZenvotoHelper> zenvotoHelperProvider;
    private final javax.inject.Provider<TvApi> transactionProvider;
    /**
     * This field and the next share the type Provider<String>, so only position tells them apart.
     * In the constructor, get(), create and newInstance, the related collection value must stay
     * ninth and the episode collection value tenth. Swapping them still compiles and silently
     * exchanges the two strings in the view model.
     */
    private final javax.inject.Provider<String> relatedCollectionProvider;
    private final javax.inject.Provider<String> episodeCollectionProvider;
    private final javax.inject.Provider<CastViewRepository> castDevicesRepositoryProvider;
    private final javax.inject.Provider<BookmarkManager> bookmarkManagerProvider;
    private final javax.inject.Provider<RecordingsMessageRepository> recordingsControllerProvider;
    private final javax.inject.Provider<RemindersRepository> remindersControllerProvider;
    private final javax.inject.Provider<StopMarkerRepository> markersControllerProvider;
    /**
     * Two fields of type Provider<DetailsRowsRepository>, with episode rows at position sixteen
     * and related rows at seventeen. The same order holds in every parameter list, and the
     * compiler would accept a swap.
     */
    private final javax.inject.Provider<DetailsRowsRepository> episodeRowsManagerProvider;
    private final javax.inject.Provider<DetailsRowsRepository> relatedRowsManagerProvider;
    /**
     * Supplies a Flow<Unit>, whose items carry no data and signal only that an event occurred.
     */
    private final javax.inject.Provider<Flow<Unit>> reloadEventProvider;
    private final javax.inject.Provider<PlaybackAssetResolver> assetDataCollectorProvider;
    /**
     * Resolved once per get() call. Whether each view model receives its own ExoPlayer or a shared
     * one depends entirely on the binding behind this provider.
     */
    private final javax.inject.Provider<ExoPlayer> playerProvider;
    /**
     * The Android ConnectivityManager also comes from the graph, so this factory performs no
     * Context lookup of its own.
     */
    private final javax.inject.Provider<ConnectivityManager> connectivityManagerProvider;
    private final javax.inject.Provider<NorvatorBandwidthMeter> bandwidthMeterProvider;
    private final javax.inject.Provider<ParentalControlChecker> norvaRenCheckerProvider;
    private final javax.inject.Provider<AssetLabelEnricher> dataMapperProvider;
    /**
     * The six fields from here through fetchDownloadsUseCaseProvider have six distinct types. A
     * misordering among them is therefore caught by the compiler, unlike the String and
     * DetailsRowsRepository pairs, unless one of those types is assignable to another.
     */
    private final javax.inject.Provider<DownloadManager2> downloadStreamUseCaseProvider;
    private final javax.inject.Provider<PauseDownloadUseCase> pauseDownloadUseCaseProvider;
    private final javax.inject.Provider<DownloadStore> removeDownloadUseCaseProvider;
    private final javax.inject.Provider<DownloadServiceController> resumeDownloadUseCaseProvider;
    private final javax.inject.Provider<DownloadDrmCoordinator> renewLicenseUseCaseProvider;
    private final javax.inject.Provider<FetchDownloadsUseCase> fetchDownloadsUseCaseProvider;
    /**
     * The resolved LifecycleOwner is passed to the view model like any other argument; this
     * factory never observes the owner's lifecycle itself.
     */
    private final javax.inject.Provider<LifecycleOwner> appLifecycleOwnerProvider;
    private final javax.inject.Provider<MediaParametersFactory> mediaParametersFactoryProvider;
    /**
     * This field and _downloadNotificationEventProvider are the only ones with an underscore; the
     * matching constructor and create parameters have none. These are the 33rd and 35th arguments.
     */
    private final javax.inject.Provider<PairFlowWrapper> _downloadStateEventProvider;
    /**
     * Unlike the two fields around it, this one has no underscore, and its constructor parameter
     * has the same name.
     */
    private final javax.inject.Provider<MapFlowWrapper> downloadProgressEventProvider;
    private final javax.inject.Provider<DownloadItemFlowWrapper> _downloadNotificationEventProvider;
    /**
     * DetailsUseCaseFactory resolves the same FeatureConfig type for AssetButtonProvider. Whether
     * both objects receive one shared instance depends on the scope of the binding.
     */
    private final javax.inject.Provider<FeatureConfig> flavorConstantsProvider;
    private final javax.inject.Provider<StopMarkerFlow> castStopMarkerEventProvider;
    /**
     * Passes the view model a MutableSharedFlow, which can both emit and collect DeletableType
     * values. If the binding is shared, values emitted through it reach every other holder of the
     * same flow.
     */
    private final javax.inject.Provider<MutableSharedFlow<DeletableType>> deletableEventProvider;
    private final javax.inject.Provider<NotificationSocket> messageQueueProvider;
    private final javax.inject.Provider<NpvrManager> npvrManagerProvider;
    private final javax.inject.Provider<IntentEvents> broadcastIntentMapProvider;
    /**
     * Any Provider<AssetButtonProvider> fits here, including DetailsUseCaseFactory, because that
     * class implements this interface.
     */
    private final javax.inject.Provider<AssetButtonProvider> buttonModelManagerProvider;
    private final javax.inject.Provider<CurrentAssetFlowDelegate> pipCloseEventProvider;

    /**
     * Stores all 43 providers one to one and calls get() on none of them, so construction does no
     * dependency work. Only the order of the parameters links each argument to its field.
     */
    public TvApiDetailsViewModelFactory(javax.inject.Provider<MemberSelector> removedMemberUseCaseProvider, javax.inject.Provider<TranslationService> translatorProvider, javax.inject.Provider<PermissionChecker> permissionManagerProvider, javax.inject.Provider<UserPreferences> sharedPrefsProvider, javax.inject.Provider<NotificationManagerCompat> notificationManagerProvider, javax.inject.Provider<RentFlow> rentManagerProvider, javax.inject.Provider<ZenvotoHelper> zenvotoHelperProvider, javax.inject.Provider<TvApi> transactionProvider, javax.inject.Provider<String> relatedCollectionProvider, javax.inject.Provider<String> episodeCollectionProvider, javax.inject.Provider<CastViewRepository> castDevicesRepositoryProvider, javax.inject.Provider<BookmarkManager> bookmarkManagerProvider, javax.inject.Provider<RecordingsMessageRepository> recordingsControllerProvider, javax.inject.Provider<RemindersRepository> remindersControllerProvider, javax.inject.Provider<StopMarkerRepository> markersControllerProvider, javax.inject.Provider<DetailsRowsRepository> episodeRowsManagerProvider, javax.inject.Provider<DetailsRowsRepository> relatedRowsManagerProvider, javax.inject.Provider<Flow<Unit>> reloadEventProvider, javax.inject.Provider<PlaybackAssetResolver> assetDataCollectorProvider, javax.inject.Provider<ExoPlayer> playerProvider, javax.inject.Provider<ConnectivityManager> connectivityManagerProvider, javax.inject.Provider<NorvatorBandwidthMeter> bandwidthMeterProvider, javax.inject.Provider<ParentalControlChecker> norvaRenCheckerProvider, javax.inject.Provider<AssetLabelEnricher> dataMapperProvider, javax.inject.Provider<DownloadManager2> downloadStreamUseCaseProvider, javax.inject.Provider<PauseDownloadUseCase> pauseDownloadUseCaseProvider, javax.inject.Provider<DownloadStore> removeDownloadUseCaseProvider, javax.inject.Provider<DownloadServiceController> resumeDownloadUseCaseProvider, javax.inject.Provider<DownloadDrmCoordinator> renewLicenseUseCaseProvider, javax.inject.Provider<FetchDownloadsUseCase> fetchDownloadsUseCaseProvider, javax.inject.Provider<LifecycleOwner> appLifecycleOwnerProvider, javax.inject.Provider<MediaParametersFactory> mediaParametersFactoryProvider, javax.inject.Provider<PairFlowWrapper> downloadStateEventProvider, javax.inject.Provider<MapFlowWrapper> downloadProgressEventProvider, javax.inject.Provider<DownloadItemFlowWrapper> downloadNotificationEventProvider, javax.inject.Provider<FeatureConfig> flavorConstantsProvider, javax.inject.Provider<StopMarkerFlow> castStopMarkerEventProvider, javax.inject.Provider<MutableSharedFlow<DeletableType>> deletableEventProvider, javax.inject.Provider<NotificationSocket> messageQueueProvider, javax.inject.Provider<NpvrManager> npvrManagerProvider, javax.inject.Provider<IntentEvents> broadcastIntentMapProvider, javax.inject.Provider<AssetButtonProvider> buttonModelManagerProvider, javax.inject.Provider<CurrentAssetFlowDelegate> pipCloseEventProvider) {
        this.removedMemberUseCaseProvider = removedMemberUseCaseProvider;
        this.translatorProvider = translatorProvider;
        this.permissionManagerProvider = permissionManagerProvider;
        this.sharedPrefsProvider = sharedPrefsProvider;
        this.notificationManagerProvider = notificationManagerProvider;
        this.rentManagerProvider = rentManagerProvider;
        this.zenvotoHelperProvider = zenvotoHelperProvider;
        this.transactionProvider = transactionProvider;
        // Ninth and tenth assignments keep the two Provider<String> parameters in the same order
        // as the fields.
        this.relatedCollectionProvider = relatedCollectionProvider;
        this.episodeCollectionProvider = episodeCollectionProvider;
        this.castDevicesRepositoryProvider = castDevicesRepositoryProvider;
        this.bookmarkManagerProvider = bookmarkManagerProvider;
        this.recordingsControllerProvider = recordingsControllerProvider;
        this.remindersControllerProvider = remindersControllerProvider;
        this.markersControllerProvider = markersControllerProvider;
        this.episodeRowsManagerProvider = episodeRowsManagerProvider;
        this.relatedRowsManagerProvider = relatedRowsManagerProvider;
        this.reloadEventProvider = reloadEventProvider;
        this.assetDataCollectorProvider = assetDataCollectorProvider;
        this.playerProvider = playerProvider;
        this.connectivityManagerProvider = connectivityManagerProvider;
        this.bandwidthMeterProvider = bandwidthMeterProvider;
        this.norvaRenCheckerProvider = norvaRenCheckerProvider;
        this.dataMapperProvider = dataMapperProvider;
        this.downloadStreamUseCaseProvider = downloadStreamUseCaseProvider;
        this.pauseDownloadUseCaseProvider = pauseDownloadUseCaseProvider;
        this.removeDownloadUseCaseProvider = removeDownloadUseCaseProvider;
        this.resumeDownloadUseCaseProvider = resumeDownloadUseCaseProvider;
        this.renewLicenseUseCaseProvider = renewLicenseUseCaseProvider;
        this.fetchDownloadsUseCaseProvider = fetchDownloadsUseCaseProvider;
        this.appLifecycleOwnerProvider = appLifecycleOwnerProvider;
        this.mediaParametersFactoryProvider = mediaParametersFactoryProvider;
        // The parameter and field names differ here and two lines below. The assignment, not the
        // name, connects them, so a rename on one side leaves the other untouched.
        this._downloadStateEventProvider = downloadStateEventProvider;
        this.downloadProgressEventProvider = downloadProgressEventProvider;
        this._downloadNotificationEventProvider = downloadNotificationEventProvider;
        this.flavorConstantsProvider = flavorConstantsProvider;
        this.castStopMarkerEventProvider = castStopMarkerEventProvider;
        this.deletableEventProvider = deletableEventProvider;
        this.messageQueueProvider = messageQueueProvider;
        this.npvrManagerProvider = npvrManagerProvider;
        this.broadcastIntentMapProvider = broadcastIntentMapProvider;
        this.buttonModelManagerProvider = buttonModelManagerProvider;
        // Last of the 43 assignments. The field count, constructor parameter count and argument
        // counts in get(), create and newInstance must stay equal.
        this.pipCloseEventProvider = pipCloseEventProvider;
    }

    @Override
    public TvApiDetailsViewModel get() {
        // Resolves the 43 providers left to right, because Java evaluates arguments in order, so
        // any side effects of creating dependencies follow the field order. An exception from any
        // provider ends the call before a view model exists. For example, two get() calls invoke
        // playerProvider.get() twice and return two distinct TvApiDetailsViewModel objects.
        return newInstance(removedMemberUseCaseProvider.get(), translatorProvider.get(), permissionManagerProvider.get(), sharedPrefsProvider.get(), notificationManagerProvider.get(), rentManagerProvider.get(), zenvotoHelperProvider.get(), transactionProvider.get(), relatedCollectionProvider.get(), episodeCollectionProvider.get(), castDevicesRepositoryProvider.get(), bookmarkManagerProvider.get(), recordingsControllerProvider.get(), remindersControllerProvider.get(), markersControllerProvider.get(), episodeRowsManagerProvider.get(), relatedRowsManagerProvider.get(), reloadEventProvider.get(), assetDataCollectorProvider.get(), playerProvider.get(), connectivityManagerProvider.get(), bandwidthMeterProvider.get(), norvaRenCheckerProvider.get(), dataMapperProvider.get(), downloadStreamUseCaseProvider.get(), pauseDownloadUseCaseProvider.get(), removeDownloadUseCaseProvider.get(), resumeDownloadUseCaseProvider.get(), renewLicenseUseCaseProvider.get(), fetchDownloadsUseCaseProvider.get(), appLifecycleOwnerProvider.get(), mediaParametersFactoryProvider.get(), _downloadStateEventProvider.get(), downloadProgressEventProvider.get(), _downloadNotificationEventProvider.get(), flavorConstantsProvider.get(), castStopMarkerEventProvider.get(), deletableEventProvider.get(), messageQueueProvider.get(), npvrManagerProvider.get(), broadcastIntentMapProvider.get(), buttonModelManagerProvider.get(), pipCloseEventProvider.get());
    }

    public static TvApiDetailsViewModelFactory create(javax.inject.Provider<MemberSelector> removedMemberUseCaseProvider, javax.inject.Provider<TranslationService> translatorProvider, javax.inject.Provider<PermissionChecker> permissionManagerProvider, javax.inject.Provider<UserPreferences> sharedPrefsProvider, javax.inject.Provider<NotificationManagerCompat> notificationManagerProvider, javax.inject.Provider<RentFlow> rentManagerProvider, javax.inject.Provider<ZenvotoHelper> zenvotoHelperProvider, javax.inject.Provider<TvApi> transactionProvider, javax.inject.Provider<String> relatedCollectionProvider, javax.inject.Provider<String> episodeCollectionProvider, javax.inject.Provider<CastViewRepository> castDevicesRepositoryProvider, javax.inject.Provider<BookmarkManager> bookmarkManagerProvider, javax.inject.Provider<RecordingsMessageRepository> recordingsControllerProvider, javax.inject.Provider<RemindersRepository> remindersControllerProvider, javax.inject.Provider<StopMarkerRepository> markersControllerProvider, javax.inject.Provider<DetailsRowsRepository> episodeRowsManagerProvider, javax.inject.Provider<DetailsRowsRepository> relatedRowsManagerProvider, javax.inject.Provider<Flow<Unit>> reloadEventProvider, javax.inject.Provider<PlaybackAssetResolver> assetDataCollectorProvider, javax.inject.Provider<ExoPlayer> playerProvider, javax.inject.Provider<ConnectivityManager> connectivityManagerProvider, javax.inject.Provider<NorvatorBandwidthMeter> bandwidthMeterProvider, javax.inject.Provider<ParentalControlChecker> norvaRenCheckerProvider, javax.inject.Provider<AssetLabelEnricher> dataMapperProvider, javax.inject.Provider<DownloadManager2> downloadStreamUseCaseProvider, javax.inject.Provider<PauseDownloadUseCase> pauseDownloadUseCaseProvider, javax.inject.Provider<DownloadStore> removeDownloadUseCaseProvider, javax.inject.Provider<DownloadServiceController> resumeDownloadUseCaseProvider, javax.inject.Provider<DownloadDrmCoordinator> renewLicenseUseCaseProvider, javax.inject.Provider<FetchDownloadsUseCase> fetchDownloadsUseCaseProvider, javax.inject.Provider<LifecycleOwner> appLifecycleOwnerProvider, javax.inject.Provider<MediaParametersFactory> mediaParametersFactoryProvider, javax.inject.Provider<PairFlowWrapper> downloadStateEventProvider, javax.inject.Provider<MapFlowWrapper> downloadProgressEventProvider, javax.inject.Provider<DownloadItemFlowWrapper> downloadNotificationEventProvider, javax.inject.Provider<FeatureConfig> flavorConstantsProvider, javax.inject.Provider<StopMarkerFlow> castStopMarkerEventProvider, javax.inject.Provider<MutableSharedFlow<DeletableType>> deletableEventProvider, javax.inject.Provider<NotificationSocket> messageQueueProvider, javax.inject.Provider<NpvrManager> npvrManagerProvider, javax.inject.Provider<IntentEvents> broadcastIntentMapProvider, javax.inject.Provider<AssetButtonProvider> buttonModelManagerProvider, javax.inject.Provider<CurrentAssetFlowDelegate> pipCloseEventProvider) {
        // Passes the providers through in the order received. Because every step is positional, a
        // new dependency must be inserted at the same index in the fields, the constructor,
        // create, get() and newInstance.
        return new TvApiDetailsViewModelFactory(removedMemberUseCaseProvider, translatorProvider, permissionManagerProvider, sharedPrefsProvider, notificationManagerProvider, rentManagerProvider, zenvotoHelperProvider, transactionProvider, relatedCollectionProvider, episodeCollectionProvider, castDevicesRepositoryProvider, bookmarkManagerProvider, recordingsControllerProvider, remindersControllerProvider, markersControllerProvider, episodeRowsManagerProvider, relatedRowsManagerProvider, reloadEventProvider, assetDataCollectorProvider, playerProvider, connectivityManagerProvider, bandwidthMeterProvider, norvaRenCheckerProvider, dataMapperProvider, downloadStreamUseCaseProvider, pauseDownloadUseCaseProvider, removeDownloadUseCaseProvider, resumeDownloadUseCaseProvider, renewLicenseUseCaseProvider, fetchDownloadsUseCaseProvider, appLifecycleOwnerProvider, mediaParametersFactoryProvider, downloadStateEventProvider, downloadProgressEventProvider, downloadNotificationEventProvider, flavorConstantsProvider, castStopMarkerEventProvider, deletableEventProvider, messageQueueProvider, npvrManagerProvider, broadcastIntentMapProvider, buttonModelManagerProvider, pipCloseEventProvider);
    }

    /**
     * Builds a view model from values that are already resolved, without any provider, for callers
     * that hold the dependencies directly. The two String arguments and the two
     * DetailsRowsRepository arguments are matched purely by position.
     */
    public static TvApiDetailsViewModel newInstance(MemberSelector removedMemberUseCase, TranslationService translator, PermissionChecker permissionManager, UserPreferences sharedPrefs, NotificationManagerCompat notificationManager, RentFlow rentManager, ZenvotoHelper zenvotoHelper, TvApi transaction, String relatedCollection, String episodeCollection, CastViewRepository castDevicesRepository, BookmarkManager bookmarkManager, RecordingsMessageRepository recordingsController, RemindersRepository remindersController, StopMarkerRepository markersController, DetailsRowsRepository episodeRowsManager, DetailsRowsRepository relatedRowsManager, Flow<Unit> reloadEvent, PlaybackAssetResolver assetDataCollector, ExoPlayer player, ConnectivityManager connectivityManager, NorvatorBandwidthMeter bandwidthMeter, ParentalControlChecker norvaRenChecker, AssetLabelEnricher dataMapper, DownloadManager2 downloadStreamUseCase, PauseDownloadUseCase pauseDownloadUseCase, DownloadStore removeDownloadUseCase, DownloadServiceController resumeDownloadUseCase, DownloadDrmCoordinator renewLicenseUseCase, FetchDownloadsUseCase fetchDownloadsUseCase, LifecycleOwner appLifecycleOwner, MediaParametersFactory mediaParametersFactory, PairFlowWrapper downloadStateEvent, MapFlowWrapper downloadProgressEvent, DownloadItemFlowWrapper downloadNotificationEvent, FeatureConfig flavorConstants, StopMarkerFlow castStopMarkerEvent, MutableSharedFlow<DeletableType> deletableEvent, NotificationSocket messageQueue, NpvrManager npvrManager, IntentEvents broadcastIntentMap, AssetButtonProvider buttonModelManager, CurrentAssetFlowDelegate pipCloseEvent) {
        // Forwards every argument unchanged and in parameter order to the TvApiDetailsViewModel
        // constructor. No value is checked for null here, so a null returned by a provider reaches
        // the view model as is.
        return new TvApiDetailsViewModel(removedMemberUseCase, translator, permissionManager, sharedPrefs, notificationManager, rentManager, zenvotoHelper, transaction, relatedCollection, episodeCollection, castDevicesRepository, bookmarkManager, recordingsController, remindersController, markersController, episodeRowsManager, relatedRowsManager, reloadEvent, assetDataCollector, player, connectivityManager, bandwidthMeter, norvaRenChecker, dataMapper, downloadStreamUseCase, pauseDownloadUseCase, removeDownloadUseCase, resumeDownloadUseCase, renewLicenseUseCase, fetchDownloadsUseCase, appLifecycleOwner, mediaParametersFactory, downloadStateEvent, downloadProgressEvent, downloadNotificationEvent, flavorConstants, castStopMarkerEvent, deletableEvent, messageQueue, npvrManager, broadcastIntentMap, buttonModelManager, pipCloseEvent);
    }

}
