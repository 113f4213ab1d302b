package app.csat

/**
 * Represents different types of actions parsed from deep link payloads
 */
sealed class DeepLinkAction2 {
    /**
     * Represents a CSAT (Customer Satisfaction) action
     */
    data class Csat(val pageUrl: String) : DeepLinkAction2()
    
    /**
     * Represents a direct deep link action
     */
    data class DeepLink(val url: String) : DeepLinkAction2()
    
    /**
     * Represents an in-app campaign event trigger
     */
    data class InAppTrigger(val eventName: String) : DeepLinkAction2()
}
