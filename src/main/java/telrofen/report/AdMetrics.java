/*
 * Copies one JavaScript ad-metrics object from the QuickJS engine into plain Java fields, so it
 * can be logged or serialized without the engine. The constructor reads eleven named properties
 * inside one try, casting each to the expected JS type. SessionReport builds one of these for each
 * element of its adMetrics array.
 */
package telrofen.report;

import com.hippo.quickjs.android.JSBoolean;
import com.hippo.quickjs.android.JSNumber;
import com.hippo.quickjs.android.JSObject;
import com.hippo.quickjs.android.JSString;

import java.io.Serializable;

public class AdMetrics implements Serializable {

    public boolean adSkippable;
    public boolean adSkipped;
    public int adProgress;
    public int adDuration;
    public int stallsNumber;
    public int stallsDuration;
    public int layerSwitchesNumber;
    public int averageBitrate;
    public String sessionToken;
    public String creativeId;
    public String adId;

    public AdMetrics(JSObject jsAdMetrics){

        // A read that throws ends the try at that property. The exception is printed and the
        // object is still built, but that field and every later one keep Java defaults (false, 0
        // or null). For example, if adDuration fails, adProgress and the two flags are set but
        // stallsNumber through adId are not.
        try {
            this.adSkippable = jsAdMetrics.getProperty("adSkippable").cast(JSBoolean.class).getBoolean();
            this.adSkipped = jsAdMetrics.getProperty("adSkipped").cast(JSBoolean.class).getBoolean();
            this.adProgress = jsAdMetrics.getProperty("adProgress").cast(JSNumber.class).getInt();
            this.adDuration = jsAdMetrics.getProperty("adDuration").cast(JSNumber.class).getInt();
            this.stallsNumber = jsAdMetrics.getProperty("stallsNumber").cast(JSNumber.class).getInt();
            this.stallsDuration = jsAdMetrics.getProperty("stallsDuration").cast(JSNumber.class).getInt();
            this.layerSwitchesNumber = jsAdMetrics.getProperty("layerSwitchesNumber").cast(JSNumber.class).getInt();
            this.averageBitrate = jsAdMetrics.getProperty("averageBitrate").cast(JSNumber.class).getInt();
            this.sessionToken = jsAdMetrics.getProperty("sessionToken").cast(JSString.class).getString();
            this.creativeId = jsAdMetrics.getProperty("creativeId").cast(JSString.class).getString();
            this.adId = jsAdMetrics.getProperty("adId").cast(JSString.class).getString();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes, so an unread one shows as 'null'.
        return "AdMetrics{" +
                "mAdSkippable=" + adSkippable +
                ", mAdSkipped=" + adSkipped +
                ", mAdProgress=" + adProgress +
                ", mAdDuration=" + adDuration +
                ", mStallsNumber=" + stallsNumber +
                ", mStallsDuration=" + stallsDuration +
                ", mLayerSwitchesNumber=" + layerSwitchesNumber +
                ", mAverageBitrate=" + averageBitrate +
                ", mSessionToken='" + sessionToken + '\'' +
                ", mCreativeId='" + creativeId + '\'' +
                ", mAdId='" + adId + '\'' +
                '}';
    }
}
