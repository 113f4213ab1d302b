/*
 * Dagger module that supplies the application graph with Android services, shared flows and
 * concrete implementations behind interfaces. Providers marked @Singleton give one instance per
 * component, so every consumer shares the same flow or handler, while unscoped providers build a
 * fresh value for each injection. Many providers take the Application that getApplication returns.
 * Two of them cast it to ExApplication, so the module works only when it is constructed with that
 * class, as ExApplication.createComponent does.
 */
package app.norvator.tv.norvator

import android.app.Application
import android.content.ContentResolver
import android.content.Context
import android.net.ConnectivityManager
import android.os.PowerManager
import android.provider.Settings

import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner

import app.base2.AppStateEvent
import app.base2.BackoffEvent
import app.di.notification.DeepLinkBuilder
import app.di3.TranslationService
import app.download.monitor.DownloadNetworkController
import app.download2.BooleanFlowWrapper
import app.download2.DownloadNotifier as DownloadNotificationHandler
import app.download4.DownloadServiceController
import app.download4.PauseDownloadUseCase
import app.language.asLocale
import app.language.getDeviceLocale
import app.prefs2.RemoteConfig
import app.prefs2.UserPreferences
import app.remoteconfig.RemoteConfigProvider
import app.norvator.tv.norvator.ds.network.NetworkReceiver
import app.norvator.tv.norvator.model.tvapi.DeletableType
import app.norvator.tv.norvator.stats.errors.ErrorHandler
import app.norvator.tv.norvator.stats.errors.ErrorHandlerImpApi24
import app.ui.BooleanFlowDelegate
import app.ui.DownloadNotifier
import app.ui.membericon.DateLabelFormatter
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import connection.ConnectionListener
import dagger.Module
import dagger.Provides
import dagger.Reusable
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.channels.trySendBlocking
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.callbackFlow
import payment.PaymentManager
import java.util.Locale

@Module
class ExApplicationModule(private val application: Application) {

    @Provides
    fun provideLifecycleOwner(): LifecycleOwner = ProcessLifecycleOwner.get()

    @Provides
    fun getApplication(): Application = application

    /**
     * Unscoped, so each injection point gets its own flow with no replay; emissions reach only
     * collectors of that same instance.
     */
    @Provides
    fun provideDeletableFlow() : MutableSharedFlow<DeletableType> = MutableSharedFlow()

    @Provides
    fun provideContentResolver(application: Application): ContentResolver = application.contentResolver

    /**
     * Tries the global device_name setting, then the system one, then the secure bluetooth_name;
     * the first non-null value wins, and any exception gives null.
     */
    @Provides
    fun provideDeviceName(contentResolver: ContentResolver): String? = try {
        Settings.Global.getString(contentResolver, "device_name") ?: Settings.System.getString(contentResolver, "device_name") ?: Settings.Secure.getString(contentResolver, "bluetooth_name")
    } catch (e: Exception) {
        null
    }

    @Provides
    fun provideExApplication(application: Application): ExApplication = application as ExApplication

    @Reusable
    @Provides
    fun provideIsProcessResumed() = BooleanFlowDelegate(
        callbackFlow {
            // Exceptions from sending are printed and swallowed, so they never escape the
            // lifecycle callback.
            fun emitResumed(resumed: Boolean) {
                try {
                    trySendBlocking(resumed)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            val observer = object : LifecycleObserver {
                @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
                fun onPause() {
                    emitResumed(false)
                }

                @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
                fun onResume() {
                    emitResumed(true)
                }
            }
            ProcessLifecycleOwner.get().lifecycle.addObserver(observer)
            awaitClose { ProcessLifecycleOwner.get().lifecycle.removeObserver(observer) }
        }
    )

    /**
     * Returns what isTablet() from DateLabelFormatter reports for the application.
     */
    @Provides
    fun provideIsTvDevice(application: Application): Boolean {
        return with(DateLabelFormatter) { application.isTablet() }
    }

    /**
     * Starts as null; as a singleton, every consumer reads and writes the same current code.
     */
    @Singleton
    @Provides
    fun provideLanguageCodeFlow(): MutableStateFlow<String?> = MutableStateFlow(null)

    /**
     * Computed once, when the singleton is first built. A stored code that is null, empty or
     * blank, such as "  ", falls back to the device locale; otherwise asLocale turns the code into
     * a Locale.
     */
    @Singleton
    @Provides
    fun provideLocaleFlow(sharedPrefs: UserPreferences): MutableStateFlow<Locale> =
        MutableStateFlow(sharedPrefs.getLanguageCode()?.takeIf(String::isNotBlank)?.asLocale() ?: getDeviceLocale())

    /**
     * replay = 1 keeps the latest state event, so a collector that subscribes later still receives
     * it.
     */
    @Singleton
    @Provides
    fun provideRetryFlow() = AppStateEvent(MutableSharedFlow(replay = 1))

    @Singleton
    @Provides
    fun provideBackoffEvent() = BackoffEvent()

    /**
     * Same replay of one: a late collector still gets the last Unit emitted.
     */
    @Singleton
    @Provides
    fun provideUnitFlow(): MutableSharedFlow<Unit> = MutableSharedFlow(replay = 1)

    /**
     * A late collector still receives the last payment state emitted.
     */
    @Singleton
    @Provides
    fun provideEventFlow(): MutableSharedFlow<PaymentManager.PaymentState> = MutableSharedFlow(replay = 1)

    /**
     * Builds the API 24 handler; application must be an ExApplication or the cast throws
     * ClassCastException.
     */
    @Singleton
    @Provides
    fun provideErrorHandler(
        application: Application,
        connectivityManager: ConnectivityManager,
        networkReceiver: NetworkReceiver,
        backoffEvent: BackoffEvent,
        scope: CoroutineScope,
        translator: TranslationService,
        fullStorageEvent: BooleanFlowWrapper
    ): ErrorHandler {
        return ErrorHandlerImpApi24(
            application as ExApplication,
            backoffEvent,
            scope,
            translator,
            fullStorageEvent,
            connectivityManager
        )
    }

    /**
     * The graph exposes the controller only through the ConnectionListener interface; it receives
     * both use cases, the connectivity manager and the shared scope.
     */
    @Singleton
    @Provides
    fun provideDownloadControl(
        sharedPrefs: UserPreferences,
        resumeDownloadUseCase: DownloadServiceController,
        pauseDownloadUseCase: PauseDownloadUseCase,
        connectivityManager: ConnectivityManager,
        scope: CoroutineScope
    ): ConnectionListener {
        return DownloadNetworkController(
            sharedPrefs,
            resumeDownloadUseCase,
            pauseDownloadUseCase,
            connectivityManager,
            scope
        )
    }

    @Singleton
    @Provides
    fun provideNotificationManager(application: Application) = NotificationManagerCompat.from(application)

    @Singleton
    @Provides
    fun provideNotificationHandler(
        translator: TranslationService,
        networkReceiver: NetworkReceiver,
        notificationDeepLinkHelper: DeepLinkBuilder,
        sharedPrefs: UserPreferences
    ): DownloadNotificationHandler {
        return DownloadNotifier(
            translator,
            networkReceiver,
            notificationDeepLinkHelper,
            sharedPrefs
        )
    }

    @Singleton
    @Provides
    fun providePowerManager(application: Application) : PowerManager = application.getSystemService(Context.POWER_SERVICE) as PowerManager

    /**
     * Unscoped: every injection wraps the default FirebaseRemoteConfig instance in a new
     * RemoteConfigProvider and re-applies the settings asynchronously. A minimum interval of 3600
     * seconds keeps fetched values for up to one hour before a fetch goes back to the server.
     */
    @Provides
    fun provideRemoteConfig(): RemoteConfig {
        val remoteConfig = FirebaseRemoteConfig.getInstance()
        remoteConfig.setConfigSettingsAsync(
            FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .build()
        )

        return RemoteConfigProvider(remoteConfig)
    }
}
