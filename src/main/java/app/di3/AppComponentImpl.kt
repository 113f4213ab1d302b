package app.di3

import android.app.Application
import api.ProvisionRepository
import app.actions.AnalyticsTracker
import app.config.FeatureConfig
import app.di.prefs.DeviceInfo2
import app.prefs2.UserPreferences
import okhttp3.Interceptor
import s0.SettingsRepository

/** The app-wide objects built by AppModule.provideAppComponent. */
class AppComponentImpl(
    val application: Application,
    override val sharedPrefs: UserPreferences,
    override val flavorConstants: FeatureConfig,
    override val appConfig: AnalyticsTracker,
    override val loggingInterceptor: Interceptor,
    override val requestsHelper: DeviceInfo2,
    override val provisionInfo: ProvisionRepository,
    val settingsManager: SettingsRepository,
    override val stateFlows: PairingRepository
) : AppComponent
