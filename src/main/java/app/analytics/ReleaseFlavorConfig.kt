package app.analytics

/** No-op tracker used when AppsFlyer is off. */
class ReleaseFlavorConfig : AnalyticsTracker {
    override fun logOut() {}
    override fun logLogin() {}
    override fun setUserAnonymized(shouldAnonymize: Boolean) {}
    override fun logLoginSuccess() {}
    override fun logSendCode() {}
    override fun logRecord() {}
}
