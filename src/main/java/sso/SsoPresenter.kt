package sso

/**
 * The SSO web log-in: the page to open, and what to do with the URLs the page redirects to.
 */
interface SsoPresenter {
    /** Starts the log-in when the URL carries the authorization code; true when it did. */
    fun handleRedirectUrl(url: String?): Boolean

    /** Whether the URL is the page's error (cancel) redirect. */
    fun isErrorRedirect(url: String?): Boolean

    /** The log-in page to open first. */
    fun buildSsoUrl(): String

    fun onDestroy()
}
