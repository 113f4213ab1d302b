/*
 * Declares the shared services that the app reads through one process-wide holder. An
 * implementation must be passed to setInstance before the top-level container property is read.
 * Passing null clears it, so that property throws again.
 */
package di

import app.di.modules.Clock2
import config.RemoteConfig
import database.SqliteDatabaseAccess
import device.BaseRepository
import logging2.Logger
import network.NetworkManager
import prefs.ComponentFragment
import startup.ApiModule
import startup.PvrAction
import startup.TokenSource
import tracking.Tracker

interface DependencyContainer {

    val logger: Logger

    val tracker: Tracker

    val storage: ComponentFragment<String>

    val deviceInfo: BaseRepository

    val playerConfig: ApiModule

    val settingsStore: PvrAction

    val remoteConfig: RemoteConfig

    val database: SqliteDatabaseAccess

    val networkManager: NetworkManager

    val analytics: Clock2

    val userToken: TokenSource

    val refreshTask: Runnable

    companion object {

        /**
         * The last setInstance call wins, and hasInstance lets callers check before reading.
         */
        private var instance: DependencyContainer? = null

        fun hasInstance() = instance != null

        fun getInstance() = instance

        fun setInstance(instance: DependencyContainer?) {
            this.instance = instance
        }
    }
}
