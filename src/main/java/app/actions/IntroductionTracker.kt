package app.actions

/** Reports the tutorial's pages and its skipping as analytics events. */
class IntroductionTracker(private val analyticsTracker: AnalyticsTracker) {

    fun trackIntroductionPage(position: Int) =
        analyticsTracker.trackEvent("introduction_page", mapOf("page" to position.toString()))

    fun trackIntroductionSkipped() = analyticsTracker.trackEvent("introduction_skipped")
}
