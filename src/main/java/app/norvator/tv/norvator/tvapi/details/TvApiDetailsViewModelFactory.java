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
import app.controllers.StopMarkerRepository;

import app.components.NpvrManager;

import app.details2.DetailsRowsRepository;

import app.di3.PermissionChecker;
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

import kotlinx.coroutines.flow.h_2;
import kotlinx.coroutines.flow.x_2;

import vallenor.ParentalControlChecker;

import download.MediaParametersFactory;

/**
 * Creates {@link TvApiDetailsViewModel} instances from their providers.
 */
public final class TvApiDetailsViewModelFactory implements gd.a_2<TvApiDetailsViewModel> {

    /**
     * There is one provider per view model constructor argument, declared in that constructor's
     * order. A new dependency must be added to the fields, constructor, create, get and
     * newInstance at the same position.
     */
    private final gd.a_2<MemberSelector> removedMemberUseCaseProvider;
    private final gd.a_2<TranslationService> translatorProvider;
    private final gd.a_2<PermissionChecker> permissionManagerProvider;
    private final gd.a_2<UserPreferences> sharedPrefsProvider;
    private final gd.a_2<NotificationManagerCompat> notificationManagerProvider;
    private final gd.a_2<RentFlow> rentManagerProvider;
    private final gd.a_2<ZenvotoHelper> zenvotoHelperProvider;
    private final gd.a_2<TvApi> transactionProvider;
    /**
     * relatedCollection and episodeCollection are both String providers. Swapping them in the
     * constructor, create, get or newInstance still compiles but hands each collection to the
     * other's slot, so keep their order identical in all four places.
     */
    private final gd.a_2<String> relatedCollectionProvider;
    private final gd.a_2<String> episodeCollectionProvider;
    private final gd.a_2<CastViewRepository> castDevicesRepositoryProvider;
    private final gd.a_2<BookmarkManager> bookmarkManagerProvider;
    private final gd.a_2<RecordingsMessageRepository> recordingsControllerProvider;
    private final gd.a_2<RemindersRepository> remindersControllerProvider;
    private final gd.a_2<StopMarkerRepository> markersControllerProvider;
    /**
     * These two row repositories share one type, as the String pair does. Only position tells
     * episode rows from related rows, and a swap compiles silently.
     */
    private final gd.a_2<DetailsRowsRepository> episodeRowsManagerProvider;
    private final gd.a_2<DetailsRowsRepository> relatedRowsManagerProvider;
    private final gd.a_2<h_2<Unit>> reloadEventProvider;
    private final gd.a_2<PlaybackAssetResolver> assetDataCollectorProvider;
    private final gd.a_2<ExoPlayer> playerProvider;
    private final gd.a_2<ConnectivityManager> connectivityManagerProvider;
    private final gd.a_2<NorvatorBandwidthMeter> bandwidthMeterProvider;
    private final gd.a_2<ParentalControlChecker> norvaRenCheckerProvider;
    private final gd.a_2<AssetLabelEnricher> dataMapperProvider;
    /**
     * In this download group the field names do not follow the held types; for example, a
     * DownloadStore is held under removeDownloadUseCaseProvider. When editing, match entries by
     * position and type, not by name.
     */
    private final gd.a_2<DownloadManager2> downloadStreamUseCaseProvider;
    private final gd.a_2<PauseDownloadUseCase> pauseDownloadUseCaseProvider;
    private final gd.a_2<DownloadStore> removeDownloadUseCaseProvider;
    private final gd.a_2<DownloadServiceController> resumeDownloadUseCaseProvider;
    private final gd.a_2<DownloadDrmCoordinator> renewLicenseUseCaseProvider;
    private final gd.a_2<FetchDownloadsUseCase> fetchDownloadsUseCaseProvider;
    private final gd.a_2<LifecycleOwner> appLifecycleOwnerProvider;
    private final gd.a_2<MediaParametersFactory> mediaParametersFactoryProvider;
    /**
     * Only this field and the notification event field carry a leading underscore. The matching
     * constructor, create and newInstance parameters have none, so search both spellings when
     * renaming.
     */
    private final gd.a_2<PairFlowWrapper> _downloadStateEventProvider;
    private final gd.a_2<MapFlowWrapper> downloadProgressEventProvider;
    private final gd.a_2<DownloadItemFlowWrapper> _downloadNotificationEventProvider;
    private final gd.a_2<FeatureConfig> flavorConstantsProvider;
    private final gd.a_2<StopMarkerFlow> castStopMarkerEventProvider;
    private final gd.a_2<x_2<DeletableType>> deletableEventProvider;
    private final gd.a_2<NotificationSocket> messageQueueProvider;
    private final gd.a_2<NpvrManager> npvrManagerProvider;
    private final gd.a_2<IntentEvents> broadcastIntentMapProvider;
    private final gd.a_2<AssetButtonProvider> buttonModelManagerProvider;
    private final gd.a_2<CurrentAssetFlowDelegate> pipCloseEventProvider;

    /**
     * This only stores the 43 providers. None is resolved and none is checked for null, so a null
     * provider only fails later, when get runs.
     */
    public TvApiDetailsViewModelFactory(gd.a_2<MemberSelector> removedMemberUseCaseProvider, gd.a_2<TranslationService> translatorProvider, gd.a_2<PermissionChecker> permissionManagerProvider, gd.a_2<UserPreferences> sharedPrefsProvider, gd.a_2<NotificationManagerCompat> notificationManagerProvider, gd.a_2<RentFlow> rentManagerProvider, gd.a_2<ZenvotoHelper> zenvotoHelperProvider, gd.a_2<TvApi> transactionProvider, gd.a_2<String> relatedCollectionProvider, gd.a_2<String> episodeCollectionProvider, gd.a_2<CastViewRepository> castDevicesRepositoryProvider, gd.a_2<BookmarkManager> bookmarkManagerProvider, gd.a_2<RecordingsMessageRepository> recordingsControllerProvider, gd.a_2<RemindersRepository> remindersControllerProvider, gd.a_2<StopMarkerRepository> markersControllerProvider, gd.a_2<DetailsRowsRepository> episodeRowsManagerProvider, gd.a_2<DetailsRowsRepository> relatedRowsManagerProvider, gd.a_2<h_2<Unit>> reloadEventProvider, gd.a_2<PlaybackAssetResolver> assetDataCollectorProvider, gd.a_2<ExoPlayer> playerProvider, gd.a_2<ConnectivityManager> connectivityManagerProvider, gd.a_2<NorvatorBandwidthMeter> bandwidthMeterProvider, gd.a_2<ParentalControlChecker> norvaRenCheckerProvider, gd.a_2<AssetLabelEnricher> dataMapperProvider, gd.a_2<DownloadManager2> downloadStreamUseCaseProvider, gd.a_2<PauseDownloadUseCase> pauseDownloadUseCaseProvider, gd.a_2<DownloadStore> removeDownloadUseCaseProvider, gd.a_2<DownloadServiceController> resumeDownloadUseCaseProvider, gd.a_2<DownloadDrmCoordinator> renewLicenseUseCaseProvider, gd.a_2<FetchDownloadsUseCase> fetchDownloadsUseCaseProvider, gd.a_2<LifecycleOwner> appLifecycleOwnerProvider, gd.a_2<MediaParametersFactory> mediaParametersFactoryProvider, gd.a_2<PairFlowWrapper> downloadStateEventProvider, gd.a_2<MapFlowWrapper> downloadProgressEventProvider, gd.a_2<DownloadItemFlowWrapper> downloadNotificationEventProvider, gd.a_2<FeatureConfig> flavorConstantsProvider, gd.a_2<StopMarkerFlow> castStopMarkerEventProvider, gd.a_2<x_2<DeletableType>> deletableEventProvider, gd.a_2<NotificationSocket> messageQueueProvider, gd.a_2<NpvrManager> npvrManagerProvider, gd.a_2<IntentEvents> broadcastIntentMapProvider, gd.a_2<AssetButtonProvider> buttonModelManagerProvider, gd.a_2<CurrentAssetFlowDelegate> pipCloseEventProvider) {
        this.removedMemberUseCaseProvider = removedMemberUseCaseProvider;
        this.translatorProvider = translatorProvider;
        this.permissionManagerProvider = permissionManagerProvider;
        this.sharedPrefsProvider = sharedPrefsProvider;
        this.notificationManagerProvider = notificationManagerProvider;
        this.rentManagerProvider = rentManagerProvider;
        this.zenvotoHelperProvider = zenvotoHelperProvider;
        this.transactionProvider = transactionProvider;
        this.relatedCollectionProvider = relatedCollectionProvider;
        this.episodeCollectionProvider = episodeCollectionProvider;
        this.castDevicesRepositoryProvider = castDevicesRepositoryProvider;
        this.bookmarkManagerProvider = bookmarkManagerProvider;
        this.recordingsControllerProvider = recordingsControllerProvider;
        this.remindersControllerProvider = remindersControllerProvider;
        this.markersControllerProvider = markersControllerProvider;
        // Episode rows are assigned before related rows, the reverse of the collection pair. Keep
        // each pair's own order rather than aligning the two pairs.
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
        this.pipCloseEventProvider = pipCloseEventProvider;
    }

    @Override
    public TvApiDetailsViewModel get() {
        // Every provider is resolved on each call, left to right in argument order as Java
        // evaluates them, and then a new view model is built. Nothing is cached, so two calls give
        // two view models and resolve every dependency twice. If any resolution throws, no view
        // model is created and the providers after it are never asked.
        return newInstance(removedMemberUseCaseProvider.get(), translatorProvider.get(), permissionManagerProvider.get(), sharedPrefsProvider.get(), notificationManagerProvider.get(), rentManagerProvider.get(), zenvotoHelperProvider.get(), transactionProvider.get(), relatedCollectionProvider.get(), episodeCollectionProvider.get(), castDevicesRepositoryProvider.get(), bookmarkManagerProvider.get(), recordingsControllerProvider.get(), remindersControllerProvider.get(), markersControllerProvider.get(), episodeRowsManagerProvider.get(), relatedRowsManagerProvider.get(), reloadEventProvider.get(), assetDataCollectorProvider.get(), playerProvider.get(), connectivityManagerProvider.get(), bandwidthMeterProvider.get(), norvaRenCheckerProvider.get(), dataMapperProvider.get(), downloadStreamUseCaseProvider.get(), pauseDownloadUseCaseProvider.get(), removeDownloadUseCaseProvider.get(), resumeDownloadUseCaseProvider.get(), renewLicenseUseCaseProvider.get(), fetchDownloadsUseCaseProvider.get(), appLifecycleOwnerProvider.get(), mediaParametersFactoryProvider.get(), _downloadStateEventProvider.get(), downloadProgressEventProvider.get(), _downloadNotificationEventProvider.get(), flavorConstantsProvider.get(), castStopMarkerEventProvider.get(), deletableEventProvider.get(), messageQueueProvider.get(), npvrManagerProvider.get(), broadcastIntentMapProvider.get(), buttonModelManagerProvider.get(), pipCloseEventProvider.get());
    }

    /**
     * This matches calling the constructor with the same 43 providers in the same order. Nothing
     * is resolved until get is called.
     */
    public static TvApiDetailsViewModelFactory create(gd.a_2<MemberSelector> removedMemberUseCaseProvider, gd.a_2<TranslationService> translatorProvider, gd.a_2<PermissionChecker> permissionManagerProvider, gd.a_2<UserPreferences> sharedPrefsProvider, gd.a_2<NotificationManagerCompat> notificationManagerProvider, gd.a_2<RentFlow> rentManagerProvider, gd.a_2<ZenvotoHelper> zenvotoHelperProvider, gd.a_2<TvApi> transactionProvider, gd.a_2<String> relatedCollectionProvider, gd.a_2<String> episodeCollectionProvider, gd.a_2<CastViewRepository> castDevicesRepositoryProvider, gd.a_2<BookmarkManager> bookmarkManagerProvider, gd.a_2<RecordingsMessageRepository> recordingsControllerProvider, gd.a_2<RemindersRepository> remindersControllerProvider, gd.a_2<StopMarkerRepository> markersControllerProvider, gd.a_2<DetailsRowsRepository> episodeRowsManagerProvider, gd.a_2<DetailsRowsRepository> relatedRowsManagerProvider, gd.a_2<h_2<Unit>> reloadEventProvider, gd.a_2<PlaybackAssetResolver> assetDataCollectorProvider, gd.a_2<ExoPlayer> playerProvider, gd.a_2<ConnectivityManager> connectivityManagerProvider, gd.a_2<NorvatorBandwidthMeter> bandwidthMeterProvider, gd.a_2<ParentalControlChecker> norvaRenCheckerProvider, gd.a_2<AssetLabelEnricher> dataMapperProvider, gd.a_2<DownloadManager2> downloadStreamUseCaseProvider, gd.a_2<PauseDownloadUseCase> pauseDownloadUseCaseProvider, gd.a_2<DownloadStore> removeDownloadUseCaseProvider, gd.a_2<DownloadServiceController> resumeDownloadUseCaseProvider, gd.a_2<DownloadDrmCoordinator> renewLicenseUseCaseProvider, gd.a_2<FetchDownloadsUseCase> fetchDownloadsUseCaseProvider, gd.a_2<LifecycleOwner> appLifecycleOwnerProvider, gd.a_2<MediaParametersFactory> mediaParametersFactoryProvider, gd.a_2<PairFlowWrapper> downloadStateEventProvider, gd.a_2<MapFlowWrapper> downloadProgressEventProvider, gd.a_2<DownloadItemFlowWrapper> downloadNotificationEventProvider, gd.a_2<FeatureConfig> flavorConstantsProvider, gd.a_2<StopMarkerFlow> castStopMarkerEventProvider, gd.a_2<x_2<DeletableType>> deletableEventProvider, gd.a_2<NotificationSocket> messageQueueProvider, gd.a_2<NpvrManager> npvrManagerProvider, gd.a_2<IntentEvents> broadcastIntentMapProvider, gd.a_2<AssetButtonProvider> buttonModelManagerProvider, gd.a_2<CurrentAssetFlowDelegate> pipCloseEventProvider) {
        return new TvApiDetailsViewModelFactory(removedMemberUseCaseProvider, translatorProvider, permissionManagerProvider, sharedPrefsProvider, notificationManagerProvider, rentManagerProvider, zenvotoHelperProvider, transactionProvider, relatedCollectionProvider, episodeCollectionProvider, castDevicesRepositoryProvider, bookmarkManagerProvider, recordingsControllerProvider, remindersControllerProvider, markersControllerProvider, episodeRowsManagerProvider, relatedRowsManagerProvider, reloadEventProvider, assetDataCollectorProvider, playerProvider, connectivityManagerProvider, bandwidthMeterProvider, norvaRenCheckerProvider, dataMapperProvider, downloadStreamUseCaseProvider, pauseDownloadUseCaseProvider, removeDownloadUseCaseProvider, resumeDownloadUseCaseProvider, renewLicenseUseCaseProvider, fetchDownloadsUseCaseProvider, appLifecycleOwnerProvider, mediaParametersFactoryProvider, downloadStateEventProvider, downloadProgressEventProvider, downloadNotificationEventProvider, flavorConstantsProvider, castStopMarkerEventProvider, deletableEventProvider, messageQueueProvider, npvrManagerProvider, broadcastIntentMapProvider, buttonModelManagerProvider, pipCloseEventProvider);
    }

    /**
     * Argument order must match the TvApiDetailsViewModel constructor exactly. Most types are
     * distinct, so a slip there fails to compile. The String pair and the DetailsRowsRepository
     * pair get no such protection.
     */
    public static TvApiDetailsViewModel newInstance(MemberSelector removedMemberUseCase, TranslationService translator, PermissionChecker permissionManager, UserPreferences sharedPrefs, NotificationManagerCompat notificationManager, RentFlow rentManager, ZenvotoHelper zenvotoHelper, TvApi transaction, String relatedCollection, String episodeCollection, CastViewRepository castDevicesRepository, BookmarkManager bookmarkManager, RecordingsMessageRepository recordingsController, RemindersRepository remindersController, StopMarkerRepository markersController, DetailsRowsRepository episodeRowsManager, DetailsRowsRepository relatedRowsManager, h_2<Unit> reloadEvent, PlaybackAssetResolver assetDataCollector, ExoPlayer player, ConnectivityManager connectivityManager, NorvatorBandwidthMeter bandwidthMeter, ParentalControlChecker norvaRenChecker, AssetLabelEnricher dataMapper, DownloadManager2 downloadStreamUseCase, PauseDownloadUseCase pauseDownloadUseCase, DownloadStore removeDownloadUseCase, DownloadServiceController resumeDownloadUseCase, DownloadDrmCoordinator renewLicenseUseCase, FetchDownloadsUseCase fetchDownloadsUseCase, LifecycleOwner appLifecycleOwner, MediaParametersFactory mediaParametersFactory, PairFlowWrapper downloadStateEvent, MapFlowWrapper downloadProgressEvent, DownloadItemFlowWrapper downloadNotificationEvent, FeatureConfig flavorConstants, StopMarkerFlow castStopMarkerEvent, x_2<DeletableType> deletableEvent, NotificationSocket messageQueue, NpvrManager npvrManager, IntentEvents broadcastIntentMap, AssetButtonProvider buttonModelManager, CurrentAssetFlowDelegate pipCloseEvent) {
        return new TvApiDetailsViewModel(removedMemberUseCase, translator, permissionManager, sharedPrefs, notificationManager, rentManager, zenvotoHelper, transaction, relatedCollection, episodeCollection, castDevicesRepository, bookmarkManager, recordingsController, remindersController, markersController, episodeRowsManager, relatedRowsManager, reloadEvent, assetDataCollector, player, connectivityManager, bandwidthMeter, norvaRenChecker, dataMapper, downloadStreamUseCase, pauseDownloadUseCase, removeDownloadUseCase, resumeDownloadUseCase, renewLicenseUseCase, fetchDownloadsUseCase, appLifecycleOwner, mediaParametersFactory, downloadStateEvent, downloadProgressEvent, downloadNotificationEvent, flavorConstants, castStopMarkerEvent, deletableEvent, messageQueue, npvrManager, broadcastIntentMap, buttonModelManager, pipCloseEvent);
    }

}
