/*
 * Receives the consent id of a detailed consent row the user tapped.
 */
package evnevan

interface GdprCallback {
    fun onConsentSelected(consentId: String)
}
