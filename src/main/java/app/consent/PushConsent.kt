/*
 * Treats a consent as push notification consent only when its id is messaging.
 */
package app.consent

import app.norvator.tv.norvator.model.tvapi.provision.Consent

val Consent.isPushNotification: Boolean get() = isMessagingConsent
private val Consent.isMessagingConsent get() = id == "messaging"
