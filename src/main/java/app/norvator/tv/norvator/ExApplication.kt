/*
 * Boots the process and keeps track of which activity is in front. Construction enables vector
 * compat, attachBaseContext runs AppStarter, and onCreate first kills cloned installs. It then
 * builds the Dagger graph into the companion's component and loads stores and preferences.
 * Preference flags decide whether Firebase, analytics and player preload are turned on; lifecycle
 * observers, the Rx error handler and casting are set up in every case. Activity callbacks keep
 * the started activity, the purchase repository's activity and a local re-login receiver in step
 * with resume and pause. The companion hands out the one graph under many aliases and drives
 * stamp-based activity recreation.
 */
package app.norvator.tv.norvator

import android.app.Activity
import android.app.Application
import android.content.BroadcastReceiver
import android.content.ComponentCallbacks2
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.os.Process
import android.text.TextUtils
import android.util.Log

import androidx.appcompat.app.AppCompatDelegate
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.multidex.MultiDexApplication

import app.actions.TrackingEvent
import app.actions.AnalyticsTracker
import app.cast2.CastManager
import app.config.FeatureConfig
import context.ContextHolder
import app.di.ApplicationInitializer
import app.di.AppSingletons
import app.di.DaggerExApplicationComponent
import di.ExApplicationComponent
import app.di.PlayerHelper
import app.download2.DownloadComponentProvider
import app.norvator.tv.norvator.login.LoginActivity
import app.norvator.tv.norvator.login.splash.SplashActivity
import app.prefs2.HttpClientFactory
import app.di3.AppComponent
import io.reactivex.plugins.RxJavaPlugins
import app.startup.AppStarter
import app.ui.isLoginScreen
import user.UserStoreInitializer
import com.google.firebase.FirebaseApp
import com.google.firebase.crashlytics.FirebaseCrashlytics
import io.reactivex.exceptions.UndeliverableException
import java.net.HttpURLConnection
import login.BaseLoginActivity
import retrofit2.HttpException
import tv.norvator.download_to_go.exoplayer.NorvatorDownloadService

class ExApplication : MultiDexApplication(), Application.ActivityLifecycleCallbacks, ComponentCallbacks2, DownloadComponentProvider {
    /**
     * Lets the download service have its fields injected from the application graph; component
     * must already have been built by onCreate.
     */
    override fun injectDownloadService(downloadService: NorvatorDownloadService) {
        component.injectDownloadService(downloadService)
    }

    /**
     * Runs at construction, before attachBaseContext and onCreate, so vector resources are enabled
     * before any activity inflates a layout.
     */
    init {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
    }

    /**
     * AppStarter receives the application once its base context is attached, which is before
     * onCreate and so before component exists.
     */
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        AppStarter.initialize(this)
    }

    /**
     * Same object the companion's dataRepository returns; assigned in onCreate after component is
     * built, then used by tracking in onActivityResumed and by CastManager.
     */
    private lateinit var dp: AppComponent
    /**
     * One receiver for the whole process; it is registered for the "re-login" action with the
     * local broadcast manager each time an activity resumes.
     */
    private val redirectReceiver = ReLoginReceiver()


    /**
     * Creates app component.
     */
    private fun createComponent() = DaggerExApplicationComponent
            .builder()
            .module(ExApplicationModule(this))
            .build()

    /**
     * A files path containing "999" or a foreign package name means the app runs as a clone.
     */
    private fun isClonedApp(): Boolean {
        return this.filesDir.path.contains("999") || this.packageName != "nl.wellaria.vlaanderen"
    }

    /**
     * Returns the activity last passed to onActivityStarted, or null before any has started or
     * once that activity is destroyed.
     */
    fun getCurrentStartedActivity(): Activity? {
        return currentStartedActivity
    }

    private var currentStartedActivity: Activity? = null

    /**
     * Opens the login screen from whichever activity is current when a "re-login" broadcast
     * arrives.
     */
    private class ReLoginReceiver : BroadcastReceiver() {
        private var currentActivity: Activity? = null
        /**
         * Clears only when the given activity is the one held, so an activity set later by
         * setCurrentActivity is kept.
         */
        fun clearCurrentActivity(activity: Activity) {
            if (currentActivity == activity)
                currentActivity = null
        }

        fun setCurrentActivity(activity: Activity) {
            currentActivity = activity
        }

        /**
         * Does nothing when no activity is held, when it is a BaseLoginActivity, or when
         * redirectIsBeingHandled is already true. Otherwise it sets the flag before starting
         * LoginActivity, so further broadcasts are ignored while the flag stays true.
         */
        override fun onReceive(context: Context, intent: Intent) {
            Log.d(TAG, "Received re-login")
            val activity = currentActivity?.takeIf { it !is BaseLoginActivity && !redirectIsBeingHandled }
                ?: return
            redirectIsBeingHandled = true
            LoginActivity.start(activity, 1)
        }
    }

    override fun onCreate() {
        super.onCreate()
        // The clone check runs before anything is built; after killProcess the return keeps the
        // rest of onCreate from running.
        if (isClonedApp()) {
            Log.w(TAG, "Detected cloned app - closing")
            Process.killProcess(Process.myPid())
            return
        }
        application = this
        component = createComponent()
        // dataRepository reads component, so this must follow the assignment above.
        dp = dataRepository
        // Store and preferences are prepared here, before any sharedPrefs flag is read below.
        component.localStore.init()
        component.sharedPrefs.load()
        val release = "release" != "dev"
        // Crashlytics is set up only when the preference flag allows Firebase.
        if (sharedPrefs.isFirebaseEnabled && release) {
            FirebaseApp.initializeApp(this)
            FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(release)
        }

        UserStoreInitializer.initialise(component.userStore)
        if (sharedPrefs.isFacebookAnalyticsEnabled) {
            ApplicationInitializer.init(this)
        }

        if (sharedPrefs.isBatchEnabled) {
            AppSingletons.instance.setBuildType("release")
            AppSingletons.instance.onResourcesChanged(resources)
        }

        if (sharedPrefs.isUsabillaEnabled) {
            PlayerHelper.preload(this, false)
        }

        // Registering after the component exists matters because these callbacks read
        // component.purchaseRepository.
        registerActivityLifecycleCallbacks(this)
        registerLifecycleObservers()
        ContextHolder.noop()
        setRxErrorHandler()
        CastManager.initialize(this, dp.flavorConstants)
    }

    /**
     * Every error RxJava cannot deliver to a subscriber goes to forwardUncaughtError instead of
     * RxJava's default handling.
     */
    private fun setRxErrorHandler() {
        RxJavaPlugins.setErrorHandler { e: Throwable -> forwardUncaughtError(e) }
    }

    /**
     * The four observers come from the graph and follow the whole process's lifecycle rather than
     * any one activity; extra activity callbacks from AppSingletons are registered only when
     * non-null.
     */
    private fun registerLifecycleObservers() {
        ProcessLifecycleOwner.get().lifecycle.addObserver(component.appLifecycleListener)
        ProcessLifecycleOwner.get().lifecycle.addObserver(component.errorHandler)
        ProcessLifecycleOwner.get().lifecycle.addObserver(component.setLangWatcher)
        ProcessLifecycleOwner.get().lifecycle.addObserver(component.msqEpgController)
        AppSingletons.instance.getLifecycleCallbacks()?.let { registerActivityLifecycleCallbacks(it) }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {

    }

    /**
     * Clears both the started activity and the receiver's activity only when the destroyed
     * activity is the one last started.
     */
    override fun onActivityDestroyed(activity: Activity) {
        if (currentStartedActivity.hashCode() == activity.hashCode()) {
            currentStartedActivity = null
            redirectReceiver.clearCurrentActivity(activity)
        }
    }

    /**
     * purchaseRepository loses its activity on every pause and gets the next one in
     * onActivityResumed.
     */
    override fun onActivityPaused(activity: Activity) {
        component.purchaseRepository.setActivity(null)

        Log.v("DataChangeService", "onActivityPaused: ${activity::class.java}")
        if (isExemptActivity(activity)) return
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(redirectReceiver)
    }

    /**
     * An empty or null event name tracks nothing; a non-empty one records the activity start and,
     * when isTrackingEnabled, also the event with its params. Activities that are not
     * TrackingEvent only log an error.
     */
    override fun onActivityResumed(activity: Activity) {
        component.purchaseRepository.setActivity(activity)

        if (activity is TrackingEvent) {
            if (!TextUtils.isEmpty(activity.getEventName())) {
                dp.appConfig.trackActivityStarted(activity, activity.getEventName())
                if (activity.isTrackingEnabled()) {
                    dp.appConfig.trackEvent(activity.getEventName(), activity.getEventParams())
                }
            }
        } else
            logMissingStatsEngagement(activity)
        // The receiver follows the resumed activity, so a "re-login" broadcast starts login from
        // the screen in front.
        redirectReceiver.setCurrentActivity(activity)
        LocalBroadcastManager.getInstance(activity).registerReceiver(redirectReceiver, IntentFilter("re-login"))
    }

    override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) {
    }

    override fun onActivityStarted(activity: Activity) {
        currentStartedActivity = activity
    }

    override fun onActivityStopped(activity: Activity) {
    }

    /**
     * True for screens where isLoginScreen() reports true and for SplashActivity; a null activity
     * gives false.
     */
    private fun isExemptActivity(activity: Activity?) = activity?.isLoginScreen() == true || activity is SplashActivity

    private fun logMissingStatsEngagement(activity: Any) {
        Log.e(TAG, "Activity: $activity must implement StatsEngagement !!!")
    }

    companion object {

        private const val TAG = "ExApplication"

        /**
         * Set once in onCreate; every graph accessor below reads it, so calling one earlier throws
         * UninitializedPropertyAccessException.
         */
        lateinit var component: ExApplicationComponent

        /**
         * Counter read by recreateIfStale; activities keep the value they saw and are recreated
         * once it changes.
         */
        var recreateStamp: Int = 0

        /**
         * Set by ReLoginReceiver before it starts login; while true, further re-login broadcasts
         * are dropped.
         */
        var redirectIsBeingHandled: Boolean = false

        val dataRepository: AppComponent
            get() = component.mediaRouter

        val sharedPrefs: FeatureConfig
            get() = component.imageLoader

        val analyticsTracker: AnalyticsTracker
            get() = component.analyticsTracker

        /** After a QR pairing the devices, profile and entitlements change: refresh them. */
        fun onPairingSuccess() = component.dataRefresher().refresh()

        fun appComponent(): ExApplicationComponent = component

        /** Set in onCreate, before the component is built. */
        private lateinit var application: ExApplication

        @JvmStatic
        val appComponentAccessor get() = AppComponentAccessor

        /** The same graph under the other names that screens reach it by. */
        @get:JvmName("appComponentValue")
        val appComponent: ExApplicationComponent get() = component

        @JvmName("getComponentOf")
        fun getComponent(): ExApplicationComponent = component

        fun component(): ExApplicationComponent = component

        fun getAppComponent(): ExApplicationComponent = component

        fun injector(): ExApplicationComponent = component

        fun userAgentProvider(): ExApplicationComponent = component

        fun tracking(): ExApplicationComponent = component

        fun appConfig(): FeatureConfig = component.imageLoader

        val appInjector get() = AppComponentAccessor

        @get:JvmName("viewModelFactoryValue")
        val viewModelFactory: ViewModelProvider.Factory get() = component.viewModelFactory()

        fun viewModelFactory(): ViewModelProvider.Factory = component.viewModelFactory()

        @JvmName("getViewModelFactoryOf")
        fun getViewModelFactory(): ViewModelProvider.Factory = component.viewModelFactory()

        /**
         * Example: an activity saved stamp 0 and recreateSuspendedActivities then bumped
         * recreateStamp to 1, so this call recreates it and returns true. With equal stamps it
         * returns false and does nothing.
         */
        fun recreateIfStale(activity: Activity, savedStamp: Int): Boolean {
            if (savedStamp != recreateStamp) {
                Log.i(TAG, "will recreate activity $activity")
                recreateActivity(activity)
                return true
            }
            return false
        }

        /**
         * Releases mediaSource and clears HttpClientFactory's cache, then posts the recreate to
         * the calling thread's Looper so it runs after the current callback returns. The
         * no-argument Handler throws if that thread has no Looper.
         */
        fun recreateActivity(activity: Activity) {
            component.mediaSource.release()
            HttpClientFactory.clearCache()
            Handler().post { recreateActivityNow(activity) }
        }

        private fun recreateActivityNow(activity: Activity) {
            activity.recreate()
        }

        /** Bumps the stamp so that activities holding an older one get recreated. */
        @JvmStatic
        fun recreateSuspendedActivities() {
            recreateStamp = recreateStamp + 1
            Log.i(TAG, "recreate suspended activities")
        }

        /**
         * An UndeliverableException is unwrapped to its cause when there is one, so a wrapped 302
         * HttpException is also dropped. Anything else goes to the current thread's uncaught
         * exception handler, and is dropped if that handler is null.
         */
        private fun forwardUncaughtError(e: Throwable) {
            val throwable = when (e) {
                is UndeliverableException -> e.cause ?: e
                else -> e
            }
            // Redirect responses are not reported.
            if (throwable is HttpException && throwable.code() == HttpURLConnection.HTTP_MOVED_TEMP) return
            Thread.currentThread().uncaughtExceptionHandler?.uncaughtException(Thread.currentThread(), throwable)
        }
    }

    /** The application component under the names the screens and views reach it by. */
    object AppComponentAccessor {
        /**
         * JvmStatic lets Java call these as static methods; each one reads the same companion
         * component.
         */
        @JvmStatic
        fun appComponent(): ExApplicationComponent = component

        @JvmStatic
        fun component(): ExApplicationComponent = component

        @JvmStatic
        fun getAppComponent(): ExApplicationComponent = component

        @JvmStatic
        fun getComponent(): ExApplicationComponent = component

        @JvmStatic
        fun viewModelFactory(): ViewModelProvider.Factory = component.viewModelFactory()

        @JvmStatic
        fun getViewModelFactory(): ViewModelProvider.Factory = component.viewModelFactory()

        @JvmStatic
        fun imageComponent(): ImageComponent = ImageComponent

        @JvmStatic
        val sharedInstance: ExApplicationComponent get() = component
    }

    /** Loads images ahead of showing them, into Glide's caches. */
    object ImageComponent {
        fun imageLoader(): ImageComponent = this

        /**
         * Uses the application context, so the request is not tied to any activity's lifecycle;
         * reading application before onCreate throws.
         */
        fun preload(url: String) {
            Glide.with(application).load(url).preload()
        }
    }
}
