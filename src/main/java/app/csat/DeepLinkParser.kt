package app.csat

import app.ui.AppUrlBuilder
import org.json.JSONObject

/**
 * Turns a push payload into a [DeepLinkAction2] depending on its type.
 */
class DeepLinkParser(private val csatUtils: AppUrlBuilder) {
    
    companion object {
        private const val PUSH_TO_IN_APP = "PushToInApp"
        private const val INAPP_KEY = "inapp_campaign_event"
    }
    
    /**
     * Parses a deep link payload and returns the appropriate DeepLinkAction
     */
    fun parseDeepLink(type: String, payload: JSONObject): DeepLinkAction2? {
        // Types are matched exactly and case-sensitively. Any type other than these two is treated
        // as a plain deep link.
        return when {
            type == "CSAT" -> {
                // A CSAT payload without "baseurl", or one whose URL cannot be built, yields null.
                // It never falls back to the deep link sources.
                getOptionalString(payload, "baseurl")?.let { baseUrl ->
                    csatUtils.buildAppUrl(baseUrl)?.let { builtUrl ->
                        DeepLinkAction2.Csat(builtUrl.toString())
                    }
                }
            }
            
            type == PUSH_TO_IN_APP -> {
                getOptionalString(payload, INAPP_KEY)?.let { eventName ->
                    DeepLinkAction2.InAppTrigger(eventName)
                }
            }
            
            else -> {
                // For regular deeplinks, try multiple sources for the URL
                val url = getOptionalString(payload, "url")
                    ?: getDefaultActionUrl(payload)
                    ?: getFirstActionUrl(payload)
                
                // Sources are tried in order: top-level "url", then ems default_action, then the
                // first ems action. If all are missing, the result is null.
                url?.let { DeepLinkAction2.DeepLink(it) }
            }
        }
    }
}
