/*
 * Turns the JavaScript session-service object from the QuickJS engine into a Serializable
 * snapshot: identifiers and URLs, flags, player and device details, status codes, timestamps, a
 * nested Metrics and a list of AdMetrics. The constructor reads properties in a fixed order and
 * invokes one JS method to get the network type list. It hands the metrics and each ad-metrics
 * entry to their own constructors, which catch their own read errors. toString renders the
 * snapshot as multi-line text that embeds the nested objects' own toString output.
 */
package telrofen.report;

import com.hippo.quickjs.android.JSArray;
import com.hippo.quickjs.android.JSBoolean;
import com.hippo.quickjs.android.JSFunction;
import com.hippo.quickjs.android.JSNumber;
import com.hippo.quickjs.android.JSObject;
import com.hippo.quickjs.android.JSString;
import com.hippo.quickjs.android.JSUndefined;
import com.hippo.quickjs.android.JSValue;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class SessionReport implements Serializable {

    public String requestedURL;
    public String redirectedURL;
    public boolean sessionRunning;
    public String sessionId;
    public boolean teardownActivated;
    /**
     * Holds mixed value types: five String entries and one Integer under forceTeardown. It is
     * empty, not null, when the JS object has no telroFenParameters.
     */
    public HashMap<String, Object> telroFenParameters;
    public String playerName;
    public String playerVersion;
    public String osName;
    public String osVersion;
    public String deviceType;
    public String telroFenVersion;
    public String networkTypeList;
    public int nanoCDNStatus;
    public int statusCode;
    public int cdnStatusCode;
    public int nanoCDNStatusCode;
    /**
     * Built from the metrics property. It is null only if reading fails before that point or the
     * Metrics constructor itself throws.
     */
    public Metrics metrics;
    public ArrayList<AdMetrics> adMetrics;
    /**
     * The four dates come from JS numbers read as doubles and truncated to long.
     */
    public long endSessionDate;
    public long keepaliveRequestDate;
    public long teardownRequestDate;
    public long endSessionRequestDate;

    /**
     * Everything runs in one try, so the first failing read stops the constructor. That field and
     * all later ones keep their defaults. telroFenParameters, metrics and adMetrics stay null if
     * the failure comes before they are created.
     */
    public SessionReport(JSObject jsSessionService){

        try {
            requestedURL = jsSessionService.getProperty("requestedURL").cast(JSString.class).getString();
            redirectedURL = jsSessionService.getProperty("redirectedURL").cast(JSString.class).getString();
            sessionRunning = jsSessionService.getProperty("sessionRunning").cast(JSBoolean.class).getBoolean();
            sessionId = jsSessionService.getProperty("sessionId").cast(JSString.class).getString();
            teardownActivated = jsSessionService.getProperty("teardownActivated").cast(JSBoolean.class).getBoolean();

            telroFenParameters = new HashMap<>();
            JSValue jsTelroFenParameters = jsSessionService.getProperty("telroFenParameters");
            // If the value is undefined, the block is skipped and the map stays empty. A defined
            // object missing any of the six keys throws partway, which keeps the entries already
            // put and ends the whole constructor.
            if(!(jsTelroFenParameters instanceof JSUndefined)) {
                JSObject telroFenParameters = jsTelroFenParameters.cast(JSObject.class);
                this.telroFenParameters.put("analyticsAddress",telroFenParameters.getProperty("analyticsAddress").cast(JSString.class).getString());
                this.telroFenParameters.put("nanoCDNHost", telroFenParameters.getProperty("nanoCDNHost").cast(JSString.class).getString());
                this.telroFenParameters.put("zenmetorDomainNames", telroFenParameters.getProperty("zenmetorDomainNames").cast(JSString.class).getString());
                this.telroFenParameters.put("forceTeardown",telroFenParameters.getProperty("forceTeardown").cast(JSNumber.class).getInt());
                this.telroFenParameters.put("uuid", telroFenParameters.getProperty("uuid").cast(JSString.class).getString());
                this.telroFenParameters.put("deviceType", telroFenParameters.getProperty("deviceType").cast(JSString.class).getString());
            }
            playerName = jsSessionService.getProperty("playerName").cast(JSString.class).getString();
            playerVersion = jsSessionService.getProperty("playerVersion").cast(JSString.class).getString();
            osName = jsSessionService.getProperty("osName").cast(JSString.class).getString();
            osVersion = jsSessionService.getProperty("osVersion").cast(JSString.class).getString();
            deviceType = jsSessionService.getProperty("deviceType").cast(JSString.class).getString();
            telroFenVersion = jsSessionService.getProperty("telroFenVersion").cast(JSString.class).getString();

            // Network types come from calling the object's getNetworkTypeListStr method rather
            // than from a stored property. It is invoked with the session object as this and no
            // arguments, and its result must be a string.
            JSFunction jsFunctionForNetworksType = jsSessionService.getProperty("getNetworkTypeListStr").cast(JSFunction.class);
            networkTypeList = jsFunctionForNetworksType.invoke(jsSessionService, new JSValue[0]).cast(JSString.class).getString();

            nanoCDNStatus = jsSessionService.getProperty("nanoCDNStatus").cast(JSNumber.class).getInt();
            statusCode = jsSessionService.getProperty("statusCode").cast(JSNumber.class).getInt();
            cdnStatusCode = jsSessionService.getProperty("cdnStatusCode").cast(JSNumber.class).getInt();
            nanoCDNStatusCode = jsSessionService.getProperty("nanoCDNStatusCode").cast(JSNumber.class).getInt();
            // Metrics handles an undefined value itself, so this call needs no check of its own.
            this.metrics = new Metrics(jsSessionService.getProperty("metrics"));

            adMetrics = new ArrayList<>();
            JSValue jsAdMetrics = jsSessionService.getProperty("adMetrics");
            // Any value that is not a JS array, including undefined, leaves adMetrics as an empty
            // list.
            if(jsAdMetrics instanceof JSArray) {
                JSArray adMetrics = jsAdMetrics.cast(JSArray.class);

                for (int i = 0; i < adMetrics.getLength(); i++) {
                    // A bad field inside one element only leaves that AdMetrics with defaults. If
                    // an element is not an object and this cast throws, the loop and every read
                    // after it stop.
                    JSObject adMetric = adMetrics.getProperty(i).cast(JSObject.class);
                    this.adMetrics.add(new AdMetrics(adMetric));
                }
            }
            // The cast drops the fractional part toward zero, so 1500.75 becomes 1500, and a NaN
            // value becomes 0.
            this.endSessionDate = (long) jsSessionService.getProperty("endSessionDate").cast(JSNumber.class).getDouble();
            this.keepaliveRequestDate = (long) jsSessionService.getProperty("keepaliveRequestDate").cast(JSNumber.class).getDouble();
            this.teardownRequestDate = (long) jsSessionService.getProperty("teardownRequestDate").cast(JSNumber.class).getDouble();
            this.endSessionRequestDate = (long) jsSessionService.getProperty("endSessionRequestDate").cast(JSNumber.class).getDouble();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        // The Metrics and AdMetrics lines expand through their own toString, so Metrics appears as
        // a nested multi-line block.
        return "SessionReport {" + "\n" +
                "RequestedURL='" + requestedURL + '\'' + "\n" +
                "RedirectedURL='" + redirectedURL + '\'' + "\n" +
                "SessionRunning=" + sessionRunning + "\n" +
                "SessionId='" + sessionId + '\'' + "\n" +
                "TeardownActivated=" + teardownActivated  + "\n" +
                "TelroFenParameters=" + telroFenParameters  + "\n" +
                "PlayerName='" + playerName + '\'' + "\n" +
                "PlayerVersion='" + playerVersion + '\'' + "\n" +
                "OsName='" + osName + '\'' + "\n" +
                "OsVersion='" + osVersion + '\'' + "\n" +
                "DeviceType='" + deviceType + '\'' + "\n" +
                "TelroFenVersion='" + telroFenVersion + '\'' + "\n" +
                "NanoCDNStatus=" + nanoCDNStatus + "\n" +
                "StatusCode=" + statusCode + "\n" +
                "CDNStatusCode=" + cdnStatusCode  + "\n" +
                "NanoCDNStatusCode=" + nanoCDNStatusCode  + "\n" +
                "Metrics=" + metrics  + "\n" +
                "AdMetrics=" + adMetrics + "\n" +
                "Timeline='" + (String) null + '\'' + "\n" +
                "Diversity='" + (String) null + '\'' + "\n" +
                "EndSessionRequestDate=" + endSessionRequestDate + "\n" +
                "KeepaliveRequestDate=" + keepaliveRequestDate + "\n" +
                "NetworkType=" + networkTypeList + "\n" +
                '}';
    }
}
