/*
 * Logs out without emitting, then tells the listener that the logout has completed.
 */
package app.auth

import app.base2.SessionHandler2

class SessionStarter(
    private val sessionHandler: SessionHandler2
) {

    suspend fun startSession(activity: LogoutListener) {
        sessionHandler.logout(withoutEmit = true)
        activity.onLogoutCompleted()
    }
}
