/*
 * Declares one callback, onLogoutCompleted, for code that reacts to logout.
 */
package app.auth

interface LogoutListener {
    fun onLogoutCompleted()
}
