/*
 * Holds session-wide dependencies and chooses the analytics tracker that callers get: the injected
 * one only when the feature config enables stats and the user allows analytics, otherwise a no-op
 * tracker. The consent manager is made on the first read of provisionInfo, with a callback that
 * re-runs this choice, so consent changes switch analytics on or off.
 */
package app.di3

import android.app.Application
import androidx.core.app.NotificationManagerCompat
import api.ConsentManager
import api.ProvisionRepository
import app.actions.AnalyticsTracker
import app.actions.NoOpAnalyticsTracker
import app.config.FeatureConfig
import app.di.prefs.DeviceInfo2
import app.prefs2.UserPreferences
import s0.SettingsRepository
import okhttp3.Interceptor

class SessionComponent(
        private val application: Application,
        override val sharedPrefs: UserPreferences,
        override val flavorConstants: FeatureConfig,
        private val analyticsAgentHelper: AnalyticsTracker,
        override val loggingInterceptor: Interceptor,
        override val requestsHelper: DeviceInfo2,
        private val provisionProvider: ProvisionRepository,
        private val settingsManager: SettingsRepository,
        private val login: PairingRepository,
) : AppComponent {

    private var analyticsHelper: AnalyticsTracker? = null
    private var provisionRepository: ConsentManager? = null

    init {
        updateAnalyticsHelper(analyticsAgentHelper, flavorConstants)
    }

    private fun refreshAnalyticsState() {
        // True when stats are on and the current tracker disagrees with the stored choice, for
        // example a no-op tracker while the user now allows analytics; it must be read before the
        // next line replaces the tracker.
        val currentState = flavorConstants.isStatsEnabled &&
                ((analyticsHelper is NoOpAnalyticsTracker && sharedPrefs.isAnalyticsEnabled) ||
                        (analyticsHelper !is NoOpAnalyticsTracker && !sharedPrefs.isAnalyticsEnabled))
        updateAnalyticsHelper(analyticsAgentHelper, flavorConstants)
        if (currentState) {
            // setEnabled is called only on such a change, so a callback with an unchanged choice
            // leaves the real tracker alone.
            analyticsAgentHelper.setEnabled(sharedPrefs.isAnalyticsEnabled)
        }
    }

    private fun updateAnalyticsHelper(analyticsAgentHelper: AnalyticsTracker, flavorConstants: FeatureConfig) {
        analyticsHelper = if (!flavorConstants.isStatsEnabled || !sharedPrefs.isAnalyticsEnabled)
            NoOpAnalyticsTracker()
        else analyticsAgentHelper
    }

    override val appConfig: AnalyticsTracker
        get() = analyticsHelper ?: analyticsAgentHelper

    override val stateFlows: SessionStateFlows
        get() = login

    override val provisionInfo: ConsentManager
        get() {
            if (provisionRepository == null) {
                // The callback is attached only when the manager is first created, so it is
                // registered once per component.
                ConsentManager(
                        sharedPrefs,
                        NotificationManagerCompat.from(application),
                        settingsManager,
                        provisionProvider,
                ).also { provisionRepository = it }.addCallback { refreshAnalyticsState() }
            }
            return provisionRepository ?: ConsentManager(
                    sharedPrefs,
                    NotificationManagerCompat.from(application),
                    settingsManager,
                    provisionProvider,
            )
        }

}
