/*
 * Receives a JSValue, discards it, and releases a thread waiting in waitCallback.
 */
package tv.zenmetor.telrofen.engine.executor;

import com.hippo.quickjs.android.JSValue;

public class MotorJSValueCallback extends WaitableCallback {

    public MotorJSValueCallback() {
        super();
    }

    @SuppressWarnings("unused")
    public void callback(JSValue value) {
        notifyCallback();
    }
}
