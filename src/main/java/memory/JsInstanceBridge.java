/*
 * Keeps one JavaScript object per name, taken from the getInstance() function of the same-named
 * property on rootObject, and calls its init or attachHandler function with Java arguments
 * converted by QuickJSUtils. Both calls go through getOrCreateInstance, so the first one for a
 * name creates and caches the object and later calls reuse it.
 */
package memory;

import com.hippo.quickjs.android.JSFunction;
import com.hippo.quickjs.android.JSObject;
import com.hippo.quickjs.android.JSValue;

import java.util.HashMap;

import tv.zenmetor.motorjs.QuickJSUtils;

public class JsInstanceBridge {

    public JSObject rootObject;
    public HashMap<String, JSObject> instances;

    public JsInstanceBridge(JSObject rootObject) {
        this.rootObject = rootObject;
        this.instances = new HashMap<>();
    }

    public void init(String instanceName, Object... args) {
        JSObject jsInstance = getOrCreateInstance(instanceName);
        JSFunction initFunc = jsInstance.getProperty("init").cast(JSFunction.class);
        initFunc.invoke(jsInstance, QuickJSUtils.toJSValueArray(args));
    }

    // Returns the cached singleton of the named JS class, creating it through its getInstance()
    public JSObject getOrCreateInstance(String instanceName) {
        JSObject jsInstance = instances.get(instanceName);
        // getInstance() runs with the class object as this and no arguments, and only when the
        // name has no cached entry.
        if (jsInstance == null) {
            JSObject jsClass = rootObject.getProperty(instanceName).cast(JSObject.class);
            JSFunction jsNewInstance = jsClass.getProperty("getInstance").cast(JSFunction.class);
            jsInstance = jsNewInstance.invoke(jsClass, new JSValue[0]).cast(JSObject.class);
            instances.put(instanceName, jsInstance);
        }
        return jsInstance;
    }

    public void attach(String instanceName, Object... args) {
        JSObject jsInstance = getOrCreateInstance(instanceName);
        JSFunction attachHandler = jsInstance.getProperty("attachHandler").cast(JSFunction.class);
        attachHandler.invoke(jsInstance, QuickJSUtils.toJSValueArray(args));
    }

}
