/*
 * Lets one thread wait, for a bounded time, for a RaldaRaSessionBridge that another thread
 * supplies. awaitSession and setSession coordinate through lock and the waiting flag.
 */
package raldara;

import tv.zenmetor.telrofen.engine.manager.LoggerManager;

public class RaldaRaSessionHolder {

    public static String tag = "BpkRaldaRaSessionRequest";
    public RaldaRaSessionBridge session;

    public final Object lock = new Object();
    public boolean waiting;

    public RaldaRaSessionHolder() {
        synchronized (this.lock) {
            this.waiting = true;
        }
    }

    // Blocks for up to five seconds until a session has been set.
    public RaldaRaSessionBridge awaitSession() {
        synchronized (this.lock) {
            // If setSession already ran, waiting is false and the stored session returns at once
            // without blocking.
            if (this.waiting) {
                try {
                    LoggerManager.getInstance().printDebugLogs(tag, "Waiting for an ad PAL session...");
                    // Waits only once: a notify, the timeout or a spurious wakeup all end the
                    // wait. A still-true flag then just logs a warning, and the session, possibly
                    // null, is returned.
                    this.lock.wait(5000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (this.waiting) {
                    LoggerManager.getInstance().printWarnLogs(tag, "Ad PAL session request timed out. Please check your connectivity and that session.getURL(...) is not executed from the main thread.");
                }
            }
        }
        return this.session;
    }

    public void setSession(RaldaRaSessionBridge raldaRaSessionBridge) {
        // Assigned before waiting is cleared, so a woken waiter reads the new session.
        this.session = raldaRaSessionBridge;
        synchronized (this.lock) {
            this.waiting = false;
            this.lock.notifyAll();
        }
    }
}
