/*
 * Works out autoplay and whether the Firebase and AppsFlyer SDKs may track, then saves all three
 * flags to preferences. applyConsents takes autoplay from primaryParams and passes its inverse to
 * isConsentGranted as consentFlag for each SDK. When autoplay is false, an SDK is granted whenever
 * its enable flag is set. Otherwise each id in the SDK's required list must be allowed in
 * userConsents.
 */
package app.consent2

import androidx.annotation.VisibleForTesting
import app.prefs2.UserPreferences
import app.norvator.tv.norvator.model.tvapi.provision.Consent
import app.norvator.tv.norvator.model.tvapi.provision.SystemPropertiesParams

public class ConsentManager2(
    private val primaryParams: SystemPropertiesParams?,
    private val userConsents: List<Consent>?,
    private val prefs: UserPreferences
) {

    public fun applyConsents() {
        // The system-property value wins; the stored preference is used only when primaryParams or
        // its flag is null.
        val autoplay = primaryParams?.isConsentEnabled ?: prefs.getConsentEnabled()
        prefs.setAutoPlay(autoplay)

        val isNoTrackingEnabled = !autoplay

        val isFirebaseEnabled = primaryParams?.firebaseEnabled ?: false
        val isFirebaseConsentGranted = isConsentGranted(
            isNoTrackingEnabled,
            isFirebaseEnabled,
            primaryParams?.firebaseConsent
        )
        prefs.setFirebaseConsent(isFirebaseConsentGranted)

        val isAppsflyerEnabled = primaryParams?.isAppsflyerEnabled ?: false
        val isAppsflyerConsentGranted = isConsentGranted(
            isNoTrackingEnabled,
            isAppsflyerEnabled,
            primaryParams?.appsflyerConsent
        )
        prefs.setAppsflyerConsent(isAppsflyerConsentGranted)
    }

    // Granted only if every comma-separated consent id is allowed by the user
    @VisibleForTesting
    public fun isConsentGranted(consentFlag: Boolean, globalFlag: Boolean, requiredConsents: String?): Boolean {
        if (!globalFlag) return false

        if (consentFlag) return true

        // Whitespace is stripped before splitting, so " a, b " becomes ["a", "b"]; a null list
        // grants consent.
        val ids = requiredConsents?.replace("\\s+".toRegex(), "")?.split(",") ?: return true

        // An id missing from userConsents, or a null userConsents, counts as not allowed.
        return ids.all { id ->
            userConsents?.find { consent -> consent.id == id }?.isAllowed ?: false
        }
    }
}
