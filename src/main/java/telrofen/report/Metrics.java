/*
 * Copies the playback metrics object produced by the JavaScript engine into Java fields: counts,
 * durations and bitrates as ints, the playback type as a string, and a per-layer time table.
 * Reading stops at the first property that throws, leaving that field and later ones at their
 * defaults. An undefined input leaves every field at its default. SessionReport creates one from
 * its metrics property, and the layer table is enumerated through the JS context held by
 * CoreEngine.getInstance().
 */
package telrofen.report;

import com.hippo.quickjs.android.JSNumber;
import com.hippo.quickjs.android.JSObject;
import com.hippo.quickjs.android.JSString;
import com.hippo.quickjs.android.JSUndefined;
import com.hippo.quickjs.android.JSValue;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import tv.zenmetor.motorjs.QuickJSUtils;
import tv.zenmetor.telrofen.engine.CoreEngine;

public class Metrics implements Serializable {

    public int redirectionTime;
    public int startupTime;
    public int completion;
    public String playbackType;

    public int playbackDuration;
    public int sessionDuration;
    public int contentDuration;

    public int stallsNumber;
    public int maxStallDuration;
    public int totalStallsDuration;

    public int rebufferingsNumber;
    public int maxRebufferingDuration;
    public int totalRebufferingDuration;

    public int minBitrate;
    public int maxBitrate;
    public int averageBitrate;

    public int layerSwitchesNumber;
    /**
     * Keyed by layer number parsed from the JS property names. It stays null until the constructor
     * reaches the line that creates it.
     */
    public HashMap<Integer, Integer> timeSpentPerLayer;

    public int preStartupTime;

    public Metrics (JSValue jsMetrics){
        // no metrics available: leave all fields at their defaults
        if(jsMetrics instanceof JSUndefined )
            return;
        // This cast sits outside the try. If it throws for a value that is neither undefined nor
        // an object, the exception leaves the constructor, and inside SessionReport that stops the
        // rest of that report's reading.
        JSObject jsObjectMetrics = jsMetrics.cast(JSObject.class);
        try {
            this.redirectionTime = jsObjectMetrics.getProperty("redirectionTime").cast(JSNumber.class).getInt();
            this.startupTime = jsObjectMetrics.getProperty("startupTime").cast(JSNumber.class).getInt();
            this.completion = jsObjectMetrics.getProperty("completion").cast(JSNumber.class).getInt();
            this.playbackType = jsObjectMetrics.getProperty("playbackType").cast(JSString.class).getString();
            this.playbackDuration = jsObjectMetrics.getProperty("playbackDuration").cast(JSNumber.class).getInt();
            this.sessionDuration = jsObjectMetrics.getProperty("sessionDuration").cast(JSNumber.class).getInt();
            this.contentDuration = jsObjectMetrics.getProperty("contentDuration").cast(JSNumber.class).getInt();
            this.stallsNumber = jsObjectMetrics.getProperty("stallsNumber").cast(JSNumber.class).getInt();
            this.maxStallDuration = jsObjectMetrics.getProperty("maxStallDuration").cast(JSNumber.class).getInt();
            this.totalStallsDuration = jsObjectMetrics.getProperty("totalStallsDuration").cast(JSNumber.class).getInt();
            this.rebufferingsNumber = jsObjectMetrics.getProperty("rebufferingsNumber").cast(JSNumber.class).getInt();
            this.maxRebufferingDuration = jsObjectMetrics.getProperty("maxRebufferingDuration").cast(JSNumber.class).getInt();
            this.totalRebufferingDuration = jsObjectMetrics.getProperty("totalRebufferingDuration").cast(JSNumber.class).getInt();
            this.minBitrate = jsObjectMetrics.getProperty("minBitrate").cast(JSNumber.class).getInt();
            this.maxBitrate = jsObjectMetrics.getProperty("maxBitrate").cast(JSNumber.class).getInt();
            this.averageBitrate = jsObjectMetrics.getProperty("averageBitrate").cast(JSNumber.class).getInt();
            this.layerSwitchesNumber = jsObjectMetrics.getProperty("layerSwitchesNumber").cast(JSNumber.class).getInt();
            // Created before the JS property is read, so a missing or bad timeSpentPerLayer leaves
            // an empty map rather than null.
            this.timeSpentPerLayer = new HashMap<Integer, Integer>();
            JSObject jsTimeSpendPerLayer = jsObjectMetrics.getProperty("timeSpentPerLayer").cast(JSObject.class);
            // The converted map is used only for its key set. Each value is read again from the JS
            // object by key.
            final Map<String, Object> map = QuickJSUtils.toMap(CoreEngine.getInstance().getJSContext(), jsTimeSpendPerLayer);
            final Set<String> keys = map.keySet();
            for(final String key : keys){
                try {
                    // Keys must parse as base-10 ints. With {"0": 1200, "3": 500, "x": 7} the
                    // result is {0=1200, 3=500}, and "x" is printed and skipped. Keys such as "1"
                    // and "01" both become 1, and whichever the loop visits last overwrites the
                    // other.
                    this.timeSpentPerLayer.put(Integer.parseInt(key), jsTimeSpendPerLayer.getProperty(key).cast(JSNumber.class).getInt());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            // Read after the layer table, so any failure there leaves this at 0.
            this.preStartupTime = jsObjectMetrics.getProperty("preStartupTime").cast(JSNumber.class).getInt();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        return "Metrics {" + "\n" +
                "  RedirectionTime=" + redirectionTime + "\n" +
                "  StartupTime=" + startupTime + "\n" +
                "  Completion=" + completion + "\n" +
                "  PlaybackType='" + playbackType + '\'' + "\n" +
                "  PlaybackDuration=" + playbackDuration + "\n" +
                "  SessionDuration=" + sessionDuration + "\n" +
                "  ContentDuration=" + contentDuration + "\n" +
                "  StallsNumber=" + stallsNumber + "\n" +
                "  MaxStallDuration=" + maxStallDuration + "\n" +
                "  TotalStallsDuration=" + totalStallsDuration + "\n" +
                "  RebufferingsNumber=" + rebufferingsNumber + "\n" +
                "  MaxRebufferingDuration=" + maxRebufferingDuration + "\n" +
                "  TotalRebufferingDuration=" + totalRebufferingDuration + "\n" +
                "  MinBitrate=" + minBitrate + "\n" +
                "  MaxBitrate=" + maxBitrate + "\n" +
                "  AverageBitrate=" + averageBitrate + "\n" +
                "  LayerSwitchesNumber=" + layerSwitchesNumber + "\n" +
                "  TimeSpentPerLayer=" + timeSpentPerLayer + "\n" +
                "  PreStartupTime=" + preStartupTime + "\n" +
                '}';
    }
}
