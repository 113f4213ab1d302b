/*
 * Receives a string, discards it, and wakes a thread blocked in waitCallback.
 */
package tv.zenmetor.telrofen.engine.executor;

public class MotorJSStringCallback extends WaitableCallback {

    public MotorJSStringCallback() {
        super();
    }

    @SuppressWarnings("unused")
    public void callback(String value) {
        notifyCallback();
    }
}
