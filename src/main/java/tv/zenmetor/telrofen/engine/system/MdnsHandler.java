/*
 * Lets JavaScript start and stop mDNS handling through an object from createJSObject whose start
 * and stop functions are bound to this instance. start builds an InternalMdnsManager for the given
 * identifier and registers a fresh MdnsCallback tied to the engine. stop unregisters that callback
 * and clears the started flag, but keeps the manager until the next start replaces it.
 */
package tv.zenmetor.telrofen.engine.system;

import android.content.Context;

import com.hippo.quickjs.android.JSObject;
import com.hippo.quickjs.android.Method;

import mdns.MdnsCallback;

import tv.zenmetor.motorjs.JSContext;
import tv.zenmetor.telrofen.engine.CoreEngine;
import tv.zenmetor.telrofen.engine.manager.InternalMdnsManager;

public class MdnsHandler {
    public JSContext jsContext;
    public CoreEngine engine;
    public InternalMdnsManager manager;
    public MdnsCallback callback;
    public Context context;
    public boolean started = false;

    /**
     * Prefers the application context, so the handler does not hold on to a shorter-lived context
     * such as an Activity.
     */
    public MdnsHandler(Context context, CoreEngine engine){
        if(context.getApplicationContext()!=null){
            this.context = context.getApplicationContext();
        }
        else{
            this.context = context;
        }

        this.engine = engine;
        this.jsContext = engine.getJSContext();
    }

    public JSObject createJSObject(){
        JSObject obj = jsContext.createJSObject();

        try {
            obj.setProperty("start", jsContext.createJSFunction(this, Method.create(Void.class, MdnsHandler.class.getMethod("start", String.class))));
            obj.setProperty("stop", jsContext.createJSFunction(this, Method.create(Void.class, MdnsHandler.class.getMethod("stop"))));
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        return obj;
    }

    public void release(){
        this.stop();
    }

    public void start(String identifyer){
        // The started flag makes repeated start calls do nothing until stop runs, so the
        // identifier passed to a second start is ignored.
        if(!started){
            started = true;

            if(manager!=null)
                manager.removeCallback(callback);

            manager = new InternalMdnsManager(context, identifyer);

            if(callback!=null){
                manager.removeCallback(callback);
                callback = null;
            }

            callback = new MdnsCallback(engine);
            manager.addCallback(callback);
        }
    }
    public void stop(){
        if(callback!=null){
            manager.removeCallback(callback);
            callback = null;
        }
        started = false;
    }

}
