/*
 * Writes dependencies straight into fields of a NorvatorDownloadService, one static method per
 * field, so a caller can fill a service instance it did not construct itself. Each method only
 * assigns: it does no null check and does not depend on the others, so the methods may run in any
 * order.
 */
package app.download3;

import app.download2.BooleanFlowWrapper;
import app.download2.DownloadNotifier;
import app.download2.MapFlowWrapper;
import app.download4.PauseDownloadUseCase;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineScope;

import tv.norvator.download_to_go.exoplayer.NorvatorDownloadService;

public final class DownloadServiceMembersInjector {
    public static void injectProgressEvent(NorvatorDownloadService instance, MapFlowWrapper progressEvent) {
        instance.downloadProgressEvent = progressEvent;
    }

    public static void injectFullStorageEvent(NorvatorDownloadService instance, BooleanFlowWrapper fullStorageEvent) {
        instance.downloadFullStorageEvent = fullStorageEvent;
    }

    /**
     * The DownloadController passed here is stored in the field named downloadToGoRepository.
     */
    public static void injectRepository(NorvatorDownloadService instance, DownloadController repository) {
        instance.downloadToGoRepository = repository;
    }

    public static void injectNotificationResources(NorvatorDownloadService instance, DownloadNotifier notificationResources) {
        instance.notificationResources = notificationResources;
    }

    public static void injectPauseUseCase(NorvatorDownloadService instance, PauseDownloadUseCase pauseUseCase) {
        instance.pauseDownloadUseCase = pauseUseCase;
    }

    /**
     * The scope is stored as given; this class neither starts nor cancels it.
     */
    public static void injectScope(NorvatorDownloadService instance, CoroutineScope scope) {
        instance.scope = scope;
    }

    private Provider<DownloadController> downloadToGoRepositoryProvider;

    private Provider<BooleanFlowWrapper> downloadFullStorageEventProvider;

    private Provider<MapFlowWrapper> downloadProgressEventProvider;

    private Provider<DownloadNotifier> notificationResourcesProvider;

    private Provider<PauseDownloadUseCase> pauseDownloadUseCaseProvider;

    private Provider<CoroutineScope> scopeProvider;
}
