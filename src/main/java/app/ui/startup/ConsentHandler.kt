/*
 * Declares accepting a consent by id, clearing consents and closing.
 */
package app.ui.startup

interface ConsentHandler {
    fun acceptConsent(consentId: String)
    fun clearConsents()
    fun close()
}
