/*
 * Declares the shared objects the app-wide dependency graph exposes: an OkHttp interceptor,
 * preferences, session flows, feature config, device info, consent and analytics tracking.
 */
package app.di3

import api.ConsentManager
import app.actions.AnalyticsTracker
import app.config.FeatureConfig
import app.di.prefs.DeviceInfo2
import app.prefs2.UserPreferences
import okhttp3.Interceptor

interface AppComponent {
    val loggingInterceptor: Interceptor
    val sharedPrefs: UserPreferences
    val stateFlows: SessionStateFlows
    val flavorConstants: FeatureConfig
    val requestsHelper: DeviceInfo2
    val provisionInfo: ConsentManager
    val appConfig: AnalyticsTracker
}
