/*
 * Chooses between feature-backed and default service implementations, both taken from the
 * PvrAction singleton. Every getter reads its flag again on each call, so a toggle change shows up
 * on the next call because nothing is cached here. All getters except the recommendation one
 * switch on the mobile-engage flag, and recommendation switches on the predict flag.
 */
package services

import logging.LogSink
import feature.FeatureFlags
import toggle.FeatureToggle
import secondary.SecondaryService
import tracking.TrackingService
import catalog.CatalogService
import session.SessionService
import recommendation.RecommendationService
import streaming.StreamingService

/**
 * Returns the feature-backed implementation when the matching feature is enabled,
 * otherwise the default one.
 */
object ServiceProvider {
    /**
     * The primary service is a LogSink: the mobile-engage sink when that flag is on, else the
     * default sink.
     */
    @JvmStatic
     fun getPrimaryService(): LogSink {
        return if (isMobileEngageEnabled()) PvrAction.getInstance().mobileEngageLogSink()
        else PvrAction.getInstance().defaultLogSink()
    }

    @JvmStatic
    fun getSecondaryService(): SecondaryService {
        return if (isMobileEngageEnabled()) PvrAction.getInstance().mobileEngageSecondaryService()
        else PvrAction.getInstance().defaultSecondaryService()
    }

    @JvmStatic
    fun getTrackingService(): TrackingService {
        return if (isMobileEngageEnabled()) PvrAction.getInstance().mobileEngageTrackingService()
        else PvrAction.getInstance().defaultTrackingService()
    }

    /**
     * Shared by six of the getters and queried anew on each call.
     */
    private fun isMobileEngageEnabled(): Boolean {
        return FeatureFlags.isEnabled(FeatureToggle.MOBILE_ENGAGE)
    }

    private fun isPredictEnabled(): Boolean {
        return FeatureFlags.isEnabled(FeatureToggle.PREDICT)
    }

    @JvmStatic
    fun getCatalogService(): CatalogService {
        return if (isMobileEngageEnabled()) PvrAction.getInstance().mobileEngageCatalogService()
        else PvrAction.getInstance().defaultCatalogService()
    }

    @JvmStatic
    fun getSessionService(): SessionService {
        return if (isMobileEngageEnabled()) PvrAction.getInstance().mobileEngageSessionService()
        else PvrAction.getInstance().defaultSessionService()
    }

    @JvmStatic
    fun getRecommendationService(): RecommendationService {
        // Only getter keyed to the predict flag instead of mobile-engage.
        return if (isPredictEnabled()) PvrAction.getInstance().predictRecommendationService()
        else PvrAction.getInstance().defaultRecommendationService()
    }

    @JvmStatic
    fun getStreamingService(): StreamingService {
        return if (isMobileEngageEnabled()) PvrAction.getInstance().mobileEngageStreamingService()
        else PvrAction.getInstance().defaultStreamingService()
    }
}
