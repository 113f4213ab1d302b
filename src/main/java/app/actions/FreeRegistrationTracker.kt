package app.actions

/** Reports the free registration page: its opening and closing, and what its script tells of the registration. */
class FreeRegistrationTracker(private val analyticsTracker: AnalyticsTracker) {

    fun trackFreeRegistrationOpened() = analyticsTracker.trackEvent("free_registration_opened")

    fun trackFreeRegistrationClosed() = analyticsTracker.trackEvent("free_registration_closed")

    fun trackFreeRegistrationConfirmed() = analyticsTracker.trackEvent("free_registration_confirmed")

    fun trackFreeRegistrationError(message: String?) =
        analyticsTracker.trackEvent("free_registration_error", message?.let { mapOf("message" to it) })

    fun trackFreeRegistrationMailSent() = analyticsTracker.trackEvent("free_registration_mail_sent")
}
