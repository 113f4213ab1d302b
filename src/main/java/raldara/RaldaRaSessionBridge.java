/*
 * Wraps an RaldaRaManager, a nonce and an opaque session object so that JavaScript running in a
 * QuickJS context can read the nonce and report clicks, impressions and touches. createJsSession
 * builds a JS object whose four functions call back into b, c, d and e on this instance. Each of
 * those forwards to the manager along with palSession.
 */
package raldara;

import android.view.MotionEvent;

import com.hippo.quickjs.android.JSNumber;
import com.hippo.quickjs.android.JSObject;
import com.hippo.quickjs.android.JSValue;
import com.hippo.quickjs.android.Method;

import memory.MemoryRegistry;
import tv.zenmetor.motorjs.JSContext;
import tv.zenmetor.motorjs.QuickJSUtils;
import tv.zenmetor.telrofen.ad.pal.RaldaRaManager;

/**
 * Binds one PAL session and its nonce to an RaldaRaManager. The manager receives palSession
 * unchanged on every click, impression and touch.
 */
public class RaldaRaSessionBridge {

    public final RaldaRaManager manager;

    public final String nonce;
    public final Object palSession;

    /**
     * Leaves palSession null, so every manager call made through this bridge passes null as the
     * session.
     */
    public RaldaRaSessionBridge(RaldaRaManager manager, String nonce) {
        this.manager = manager;
        this.nonce = nonce;
        this.palSession = null;
    }

    public RaldaRaSessionBridge(RaldaRaManager manager, String nonce, Object palSession) {
        this.manager = manager;
        this.nonce = nonce;
        this.palSession = palSession;
    }

    public String b() {
        return this.nonce;
    }

    public void c() {
        this.manager.sendAdClick(this.palSession);
    }

    public void d() {
        this.manager.sendAdImpression(this.palSession);
    }

    // Exposes b, c, d and e to JavaScript; they are looked up by name via reflection.
    public JSObject createJsSession(JSContext context) {
        JSObject jsObject = QuickJSUtils.create(context, "telrofen.RaldaRaSession");
        try {
            // Method names are resolved at runtime, so renaming b, c, d or e still compiles but
            // ends in NoSuchMethodException here.
            jsObject.setProperty("getNonce", context.createJSFunction(this, Method.create(String.class, RaldaRaSessionBridge.class.getMethod("b", new Class[0]))));
            jsObject.setProperty("sendAdClick", context.createJSFunction(this, Method.create(Void.class, RaldaRaSessionBridge.class.getMethod("c", new Class[0]))));
            jsObject.setProperty("sendAdImpression", context.createJSFunction(this, Method.create(Void.class, RaldaRaSessionBridge.class.getMethod("d", new Class[0]))));
            jsObject.setProperty("sendTouch", context.createJSFunction(this, Method.create(Void.class, RaldaRaSessionBridge.class.getMethod("e", JSValue.class))));
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        return jsObject;
    }

    public void e(JSValue value) {
        MotionEvent motionEvent;
        // The touch event arrives as an id into the object registry
        if (value instanceof JSNumber) {
            // A JS number is treated as a registry id. An object stored under that id that is not
            // a MotionEvent throws ClassCastException here.
            motionEvent = (MotionEvent) MemoryRegistry.getInstance().getObject(value.cast(JSNumber.class).getInt());
        } else {
            // Any non-number value, such as undefined, sends a null event along with the session.
            motionEvent = null;
        }
        this.manager.sendTouch(this.palSession, motionEvent);
    }
}
