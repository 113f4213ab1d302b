package prefs

import java.net.CookieHandler
import java.net.CookieManager

/**
 * Forgets the IDX session cookies, so the next log-in check starts a fresh session with the
 * stored pairing.
 */
fun resetLoginState() {
    (CookieHandler.getDefault() as? CookieManager)?.cookieStore?.removeAll()
}
