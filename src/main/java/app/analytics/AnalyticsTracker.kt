/*
 * Declares the account, code and recording events an analytics backend reports, plus user
 * anonymization.
 */
package app.analytics

interface AnalyticsTracker {
    fun logOut()
    fun logLogin()
    fun setUserAnonymized(shouldAnonymize: Boolean)
    fun logLoginSuccess()
    fun logSendCode()
    fun logRecord()
}
