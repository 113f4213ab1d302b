/*
 * Builds each message-queue-backed controller and repository from dependencies the caller
 * supplies. The factory holds no state, and every method passes its arguments to one constructor.
 * Some products depend on others: createBouquetController needs a MsqEntitlementsRepository, which
 * createChannelsController produces, and createEpgController needs the BouquetNotifier that
 * createBouquetController returns, so callers must create them in that order. Arguments are passed
 * by position, and in some methods their order differs from the parameter list, so any change to a
 * constructor signature has to be matched here.
 */
package app.controllers

import api.ConsentManager
import app.norvator.tv.norvator.msq.MsqEPGController
import app.base2.ProvisionRepository
import app.cache.CacheInvalidator
import app.di3.AppComponent
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import app.messagequeue.NotificationSocket
import app.prefs2.IntentEvents
import app.prefs2.UserPreferences
import app.ds.timelabel.AssetLabelEnricher
import app.translations.StringFlowDelegate
import app.tvapi.StopMarkerApi
import app.tvapi.TvApi

class ControllerFactory {

    /**
     * Forwards the arguments in declared order; the entitlements repository passed in must already
     * exist, so createChannelsController has to run first.
     */
    fun createBouquetController(
        tvapiTransaction: TvApi,
        messageQueue: NotificationSocket,
        entitlementsController: MsqEntitlementsRepository,
        scope: CoroutineScope,
        sharedPrefs: UserPreferences,
        dispatcher: CoroutineDispatcher,
        cacheCleaner: CacheInvalidator
    ): BouquetNotifier =
        BouquetNotifier(
            tvapiTransaction,
            messageQueue,
            entitlementsController,
            scope,
            sharedPrefs,
            dispatcher,
            cacheCleaner
        )

    /**
     * Needs an existing BouquetNotifier, so this runs after createBouquetController.
     */
    fun createEpgController(
        tvapiTransaction: TvApi,
        bouquetController: BouquetNotifier,
        messageQueue: NotificationSocket,
        dataMapper: AssetLabelEnricher,
        scope: CoroutineScope,
        newTranslationsEvent: StringFlowDelegate
    ): MsqEPGController =
        MsqEPGController(
            tvapiTransaction,
            bouquetController,
            messageQueue,
            dataMapper,
            scope,
            newTranslationsEvent
        )

    /**
     * The constructor receives cacheCleaner last, after dataProvider and broadcastIntentMap, not
     * in the position it has in this parameter list.
     */
    fun createChannelsController(
        tvapiTransaction: TvApi,
        messageQueue: NotificationSocket,
        scope: CoroutineScope,
        sharedPrefs: UserPreferences,
        cacheCleaner: CacheInvalidator,
        dataProvider: AppComponent,
        broadcastIntentMap: IntentEvents
    ): MsqEntitlementsRepository =
        MsqEntitlementsRepository(
            tvapiTransaction,
            messageQueue,
            scope,
            sharedPrefs,
            dataProvider,
            broadcastIntentMap,
            cacheCleaner
        )

    /**
     * Takes the StopMarkerApi rather than TvApi; the other arguments keep their declared order.
     */
    fun createStopMarkerController(
        tvapiStopMarkerTransaction: StopMarkerApi,
        messageQueue: NotificationSocket,
        scope: CoroutineScope,
        sharedPrefs: UserPreferences,
        cacheCleaner: CacheInvalidator
    ): MemberSelectionUseCase =
        MemberSelectionUseCase(
            tvapiStopMarkerTransaction,
            messageQueue,
            scope,
            sharedPrefs,
            cacheCleaner
        )

    /**
     * Reorders arguments for the ProfileNotifier constructor: sharedPrefs moves ahead of
     * versionCode, and resumeProcessEvent and dispatcher go last.
     */
    fun createStartupController(
        transaction: TvApi,
        messageQueue: NotificationSocket,
        systemPropertiesMerger: ProvisionRepository,
        provisionRepository: ConsentManager,
        scope: CoroutineScope,
        resumeProcessEvent: Flow<Unit>,
        dispatcher: CoroutineDispatcher,
        versionCode : Int,
        sharedPrefs: UserPreferences,
    ): ProfileNotifier =
        ProfileNotifier(
            transaction,
            messageQueue,
            systemPropertiesMerger,
            provisionRepository,
            scope,
            sharedPrefs,
            versionCode,
            resumeProcessEvent,
            dispatcher
        )

    /**
     * Uses the same arguments in the same order as createPropertyController and differs only in
     * the class it builds.
     */
    fun createSyncController(
        tvapiTransaction: TvApi,
        messageQueue: NotificationSocket,
        scope: CoroutineScope,
        cacheCleaner: CacheInvalidator,
        sharedPrefs: UserPreferences
    ): RecordingsMessageRepository =
        RecordingsMessageRepository(
            tvapiTransaction,
            messageQueue,
            scope,
            cacheCleaner,
            sharedPrefs
        )

    fun createPropertyController(
        tvapiTransaction: TvApi,
        messageQueue: NotificationSocket,
        scope: CoroutineScope,
        cacheCleaner: CacheInvalidator,
        sharedPrefs: UserPreferences
    ): RemindersRepository =
        RemindersRepository(
            tvapiTransaction,
            messageQueue,
            scope,
            cacheCleaner,
            sharedPrefs
        )
}
