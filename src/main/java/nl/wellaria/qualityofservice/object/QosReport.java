/*
 * Holds one quality-of-service report whose fields Gson reads and writes under the short JSON keys
 * given by each @SerializedName. Renaming a Java field therefore leaves the JSON unchanged, while
 * editing an annotation value changes the wire format. Both nested enums also serialize through
 * their annotations, and playSessionDuration is the only field with a getter.
 */
package nl.wellaria.qualityofservice.object;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import qos.QosDeviceInfo;
import qos.QosTags;

public class QosReport {
    @SerializedName("sst")
    private long sessionStartTime;

    @SerializedName("psid")
    private String playSessionId;

    @SerializedName("seq")
    private int sequence;

    @SerializedName("ds")
    private String dataSource;

    @SerializedName("url")
    private String contentUrl;

    @SerializedName("br")
    private long bitrate;

    @SerializedName("st")
    private long startTime;

    @SerializedName("ai")
    private String assetId;


    /**
     * Gson writes the annotation value rather than the constant name, so an assetType of REPLAY
     * appears as "at":"r".
     */
    public enum PlaybackType {
        @SerializedName("m")
        VOD,
        @SerializedName("r")
        REPLAY,
        @SerializedName("v")
        PVR,
        @SerializedName("s")
        CHANNEL,
        @SerializedName("q")
        RESTART
    }

    @SerializedName("at")
    private PlaybackType assetType;

    @SerializedName("vt")
    private int viewType;

    @SerializedName("com")
    private String comment;

    @SerializedName("bn")
    private String bundleName;

    @SerializedName("ri")
    private String requestId;

    @SerializedName("di")
    private QosDeviceInfo deviceInfo;


    /**
     * The same rule applies here: a connectionType of MOBILE is written as "ct":"Cell".
     */
    public enum ConnectionType2 {
        @SerializedName("WiFi")
        WIFI,
        @SerializedName("Cell")
        MOBILE,
        @SerializedName("Ethernet")
        ETHERNET
    }

    @SerializedName("ct")
    private ConnectionType2 connectionType;

    @SerializedName("df")
    private int dropFrames;

    @SerializedName("rbt")
    private long rebufferTime;

    @SerializedName("rbr")
    private int rebufferCount;

    @SerializedName("erc")
    private int errorCount;

    @SerializedName("psd")
    private long playSessionDuration;

    @SerializedName("tags")
    private QosTags tags;

    /**
     * Starts as an empty list, so with default settings Gson writes "evs":[] instead of leaving
     * the key out as it would for null.
     */
    @SerializedName("evs")
    private ArrayList<Object> events = new ArrayList<>();

    public long getPlaySessionDuration() {
        return playSessionDuration;
    }
}
