package app.auth

import app.base2.SessionHandler2

class SessionStarter(
    private val sessionHandler: SessionHandler2
) {

    suspend fun startSession(activity: LogoutListener) {
        // A new session is forced before the listener hears that logout completed.
        sessionHandler.handleSession(force = true)
        activity.onLogoutCompleted()
    }
}
