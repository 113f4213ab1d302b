/*
 * Provides a main-dispatcher coroutine scope and a QosTracker. The tracker is built on a scope
 * supplied by the caller, along with the message socket, preferences, bouquet notifier and debug
 * adapter.
 */
package app.di.providers

import kotlinx.coroutines.CoroutineScope as TaskScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import app.controllers.BouquetNotifier
import app.prefs2.UserPreferences
import app.util3.DebugInfoAdapter
import app.messagequeue.NotificationSocket
import app.player3.QosTracker

class StatisticsModule {

    /**
     * Each call returns a new scope whose work runs on Dispatchers.Main, with a supervisor job.
     */
    fun createScope(): TaskScope = TaskScope(Dispatchers.Main + SupervisorJob())

    /**
     * The scope is not created here. Passing createScope's result gives the tracker a main-thread
     * scope in which one failing child does not cancel its siblings.
     */
    fun createStatisticsController(
        messageQueue: NotificationSocket,
        sharedPrefs: UserPreferences,
        scope: TaskScope,
        msqBouquetController: BouquetNotifier,
        debugViewAdapter: DebugInfoAdapter
    ): QosTracker = QosTracker(
        messageQueue = messageQueue,
        sharedPrefs = sharedPrefs,
        scope = scope,
        msqBouquetController = msqBouquetController,
        debugViewAdapter = debugViewAdapter
    )

    companion object
}
