/*
 * Lets one thread block until another signals a callback, for at most 60 seconds. mNotified
 * records a notify that comes before the wait, and nothing here resets it, so later waits return
 * at once.
 */
package tv.zenmetor.telrofen.engine.executor;

abstract class WaitableCallback {

    public final Object mLock = new Object();
    public boolean mNotified = false;

    public WaitableCallback() {
        super();
    }

    public void notifyCallback() {
        synchronized (mLock) {
            mNotified = true;
            mLock.notify();
        }
    }

    public void waitCallback() {
        synchronized (mLock) {
            if(!mNotified) {
                try {
                    // Returns after 60000 ms even without a notify, and the caller cannot tell
                    // which happened.
                    mLock.wait(60000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Thread.currentThread().interrupt();
                }
            }
        }
    }
}
