/*
 * Relays Cast framework session callbacks to the CastManager given at construction, which is the
 * only state this listener touches. Started and resumed sessions go to setCastSession, and a
 * failed start or resume forwards its error code to notifyError. An ended session is cleared and
 * reported to state listeners with the value 2. The starting, ending, resuming and suspended
 * callbacks do nothing.
 */
package app.cast2;

import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;

/**
 * Manages listening to {@link CastSession}s.
 */
class CastSessionListener implements SessionManagerListener<CastSession> {


    /**
     * Receiver for every forwarded event; it is set once, in the constructor.
     */
    private CastManager chromecastActivityHandler;

    CastSessionListener(CastManager chromecastActivityHandler) {
        this.chromecastActivityHandler = chromecastActivityHandler;
    }

    private void handleSessionError(int errorCode) {
        chromecastActivityHandler.notifyError(errorCode);
    }

    private void handleSessionConnected(CastSession castSession) {
        chromecastActivityHandler.setCastSession(castSession);
    }

    @Override
    public void onSessionEnded(CastSession session, int error) {
        chromecastActivityHandler.clearSession(session);
        // 2 is the not-connected cast state, so state listeners drop their connected flag.
        chromecastActivityHandler.notifyStateListeners(2);
    }

    @Override
    public void onSessionEnding(CastSession session) {

    }

    @Override
    public void onSessionResumeFailed(CastSession session, int error) {
        handleSessionError(error);
    }

    @Override
    public void onSessionResumed(CastSession session, boolean wasSuspended) {
        handleSessionConnected(session);
    }

    @Override
    public void onSessionResuming(CastSession session, String sessionId) {

    }

    @Override
    public void onSessionStartFailed(CastSession session, int error) {
        handleSessionError(error);
    }

    @Override
    public void onSessionStarted(CastSession session, String sessionId) {
        // State listeners are notified before the session is stored, whereas onSessionResumed only
        // stores it.
        chromecastActivityHandler.notifyStateListeners();
        handleSessionConnected(session);
    }

    @Override
    public void onSessionStarting(CastSession session) {
    }

    @Override
    public void onSessionSuspended(CastSession session, int error) {

    }


}
