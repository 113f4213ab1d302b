/*
 * Turns ExoPlayer callbacks into the PlayerAdapterHandler notify calls for first image, stall,
 * pause, resume, seek, bitrate switch and error. attachPlayer accepts a player only when
 * checkPlayer approves it. attachPlayerOnSameThread then registers an inner PlayerListener whose
 * state and play-when-ready callbacks both funnel into onPlayerStateChangedEvent and on into
 * onPlayerReadyState. MediaSourceEventListener callbacks record the first requested and completed
 * URLs and load errors, and ExoPlayerStateManager.IListener supplies position and seeks.
 * initSessionPlayerObjects resets the per-session fields that back the getters.
 */
package tv.zenmetor.telrofen.player;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerLibraryInfo;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.hippo.quickjs.android.JSContext;
import com.hippo.quickjs.android.JSObject;
import com.hippo.quickjs.android.JSValue;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import player.metadata.DashMetadataListener;
import tv.zenmetor.telrofen.TelroFen;
import tv.zenmetor.telrofen.engine.CoreEngine;
import tv.zenmetor.telrofen.engine.manager.LoggerManager;
import tv.zenmetor.telrofen.engine.player.PlayerAdapterHandler;

public class ExoPlayerAdapter extends PlayerAdapterHandler implements ExoPlayerStateManager.IListener, MediaSourceEventListener {

    private static final String TAG = "BpkExoPlayerAdapter";

    private ExoPlayer mPlayer;
    private PlayerListener mPlayerListener;
    private Timeline.Period mPeriod = new Timeline.Period();
    /**
     * Set once the first-image path in onPlayerReadyState has run; until then, buffering is not
     * passed on as a stall.
     */
    private boolean mStarted;
    private boolean mLoading;
    private long mDuration;
    private int mBitrate;
    private long mPosition;
    private float mVolume;
    private boolean mPreviousPlayWhenReady;
    private int mPreviousPlaybackState;
    /**
     * These two flags make the requested URL and the redirected URL each get reported only once
     * per session.
     */
    private boolean mRequestedURLReceived;
    private boolean mRedirectedURLReceived;

    private DashMetadataListener mEventListener = new DashMetadataListener(this);
    /**
     * True when the library version string contains any of the listed "2.x." patterns. checkPlayer
     * only accepts a player when this is false, so version "2.18.2" is accepted and "2.15.1" is
     * refused.
     */
    private final boolean mSupportVersion = getVersion().contains("2.15.") || getVersion().contains("2.14.") || getVersion().contains("2.13.") || getVersion().contains("2.12.") || getVersion().contains("2.11.") || getVersion().contains("2.10.") || getVersion().contains("2.9.") || getVersion().contains("2.8.") || getVersion().contains("2.7.") || getVersion().contains("2.6.");

    /**
     * mBitrate starts at -1, so getBitrate returns -1 until the first ready state measures it.
     * mPreviousPlaybackState starts at IDLE, which is what lets onPlayerReadyState take its
     * first-image path.
     */
    @Override
    public void initSessionPlayerObjects() {
        mLoading = false;
        mStarted = false;
        mRequestedURLReceived = false;
        mRedirectedURLReceived = false;
        mBitrate = -1;
        mPosition = 0;
        mDuration = 0;
        mPreviousPlayWhenReady = false;
        mPreviousPlaybackState = Player.STATE_IDLE;
    }

    @Override
    public void releaseSessionPlayerObjects() {
        ExoPlayerStateManager.e().b();
    }

    @Override
    public String getName() {
        return "Exoplayer";
    }

    /**
     * Reads the public static VERSION field by reflection; if that fails for any reason, the fixed
     * string below is returned.
     */
    @Override
    public String getVersion() {
        try {
            Field f = ExoPlayerLibraryInfo.class.getField("VERSION");
            return (String) f.get(ExoPlayerLibraryInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
            return "2.18.2";
        }
    }

    @Override
    public JSValue getCapabilities() {
        JSContext jsContext = CoreEngine.getInstance().getJSContext();
        JSObject capabilitiesObj = jsContext.createJSObject();
        capabilitiesObj.setProperty("adTracking", jsContext.createJSBoolean(true) );
        return capabilitiesObj;
    }

    @Override
    public boolean checkPlayer(Object player, Object listener) {
        if(player instanceof ExoPlayer && mSupportVersion == false)
            return true;
        return false;
    }

    /**
     * Delegates to the base class only after checkPlayer accepts the player; otherwise nothing is
     * attached and false is returned.
     */
    @Override
    public boolean attachPlayer(JSObject jsPlayer, Object tvSdkPlayer, Object listener) {
        if(checkPlayer(tvSdkPlayer, listener)){
            super.attachPlayer(jsPlayer, tvSdkPlayer, listener);
            return true;
        }

        return false;
    }

    @Override
    public void attachPlayerOnSameThread(Object tvSdkPlayer, Object listener) {
        super.attachPlayerOnSameThread(tvSdkPlayer, listener);
        mPlayer = (ExoPlayer) tvSdkPlayer;
        mPlayerListener = new PlayerListener();
        mPlayer.addListener(mPlayerListener);
        mVolume = mPlayer.getVolume();
    }

    /**
     * With the null check, a detach without a prior attach, or a second detach, skips removing the
     * listener and goes straight to the base class.
     */
    @Override
    public void detachPlayerOnSameThread() {
        if (mPlayer != null) {
            mPlayer.removeListener(mPlayerListener);
            mPlayerListener = null;
            mPlayer = null;
        }
        super.detachPlayerOnSameThread();
    }

    @Override
    public void detachPlayer() {
        ExoPlayerStateManager.e().b();
        super.detachPlayer();
    }

    /*
                 |
            +-----------+
           / Exoplayer  /
          /  android   /
         +-----------+
               |    ^
    playbackState   |
               |    |
               v    |
        +-----------+
       /  This file /
      /             /
     +-----------+
    */

    private void onPlayerReadyState() {
        // Take this sequence: IDLE, BUFFERING, READY, then a pause. The BUFFERING only reports
        // loading, because mStarted is still false. READY after IDLE takes the first-image path
        // and records duration and bitrate. The pause then arrives as READY with playWhenReady
        // false, so the else path resets the status to 200, ends the stall and calls notifyPause.
        if (mPlayer == null)
            return;

        if (mStarted == false && mPreviousPlaybackState == Player.STATE_IDLE) {
            ExoPlayerStateManager.e().c(mPlayer, this);
            // trigger first image
            mDuration = getPlayerDuration();
            mBitrate = getPlayerBitrate();
            notifyFirstImage();
            mPreviousPlaybackState = Player.STATE_READY;
            mPreviousPlayWhenReady = true;
            mStarted = true;
        } else {
            boolean playWhenReady = mPlayer.getPlayWhenReady();
            int playbackState = mPlayer.getPlaybackState();

            // check buffering
            if (playbackState == Player.STATE_BUFFERING) {
                notifyStallStart();
                ExoPlayerStateManager.e().d();
            } else if (playbackState == Player.STATE_READY) {
                // A READY state clears any earlier error, setting status back to 200 and the error
                // code to empty before the stall is ended.
                setStatusCode(200);
                setPlayerErrorCode("");
                ExoPlayerStateManager.e().d();
                notifyStallEnd(playWhenReady);
            }

            // Once started, resume or pause is sent on every call, not only when playWhenReady
            // actually changes.
            if (playWhenReady) {
                // playing
                notifyResume();
            } else {
                // paused
                notifyPause();
            }

            mPreviousPlaybackState = playbackState;
            mPreviousPlayWhenReady = playWhenReady;
        }
    }

    public void onPlayerStateChangedEvent(int state ) {
        LoggerManager.getInstance().printDebugLogs(TAG,"exoPlayer state : " + state);
        switch (state) {
            case Player.STATE_BUFFERING:
                LoggerManager.getInstance().printDebugLogs(TAG,"exoPlayer is buffering") ;
                // Before the first start, buffering is not passed on, so initial loading is never
                // reported as a stall.
                if (mStarted) {
                    onPlayerReadyState();
                }

                if(!mLoading){
                    mLoading = true;
                    LoggerManager.getInstance().printDebugLogs(TAG,"exoPlayer is loading ");
                    notifyLoading();
                }
                break;

            case Player.STATE_ENDED:
                LoggerManager.getInstance().printDebugLogs(TAG,"exoPlayer reached end of content") ;
                break;

            case Player.STATE_IDLE:
                LoggerManager.getInstance().printDebugLogs(TAG,"exoPlayer is idling" );
                // IDLE, which ExoPlayer enters when stopped or after a playback error, is reported
                // as a close.
                notifyClose();
                break;

            case Player.STATE_READY:
                LoggerManager.getInstance().printDebugLogs(TAG,"exoPlayer is ready") ;
                onPlayerReadyState();
                break;

            default:
                LoggerManager.getInstance().printErrorLogs(TAG, "ERROR : unknown playback state : " + state);
                break;
        }
    }


    @Override
    public double getPosition() {
        return mPosition;
    }

    @Override
    public double getDuration() {
        return (double) mDuration;
    }

    // return kbps
    @Override
    public int getBitrate() {
        return mBitrate;
    }

    @Override
    public double getVolume() {
        return mVolume;
    }

    // 0 for live content
    public long getPlayerDuration() {
        // Zero when no player is attached or the current item is live; otherwise the player's
        // duration in milliseconds.
        return (mPlayer != null && !mPlayer.isCurrentMediaItemLive()) ? mPlayer.getDuration() : 0;
    }

    // return kbps
    public int getPlayerBitrate() {
        // Takes the first AdaptiveTrackSelection whose selected format looks like video, by a
        // positive width or a video/ MIME type. Its bitrate is divided by 1000 with integer
        // division, so 2,500,000 bps gives 2500 and Format.NO_VALUE (-1) gives 0. An audio-only
        // adaptive selection is skipped, and 0 is returned when nothing matches.
        if(mPlayer != null){
            // loop into the available TrackSelection
            for (TrackSelection trackSelection : mPlayer.getCurrentTrackSelections().getAll()) {
                if (trackSelection != null) {
                    // Take the first AdaptiveTrackSelection
                    if (trackSelection instanceof AdaptiveTrackSelection) {
                        AdaptiveTrackSelection adaptiveTrackSelection = (AdaptiveTrackSelection) trackSelection;
                        Format format = adaptiveTrackSelection.getSelectedFormat();

                        if (format != null) {
                            if (format.width > 0 || (format.sampleMimeType != null && format.sampleMimeType.startsWith("video/"))) {
                                // convert to kbps
                                return format.bitrate / 1000;
                            }
                        }

                    }else if (trackSelection.getClass().getSimpleName().equals("TestTrackSelection")){
                        try{
                            // A selection whose class is named TestTrackSelection is read through
                            // a reflective getSelectedFormat call with no video check; a
                            // reflection failure is printed and the loop goes on.
                            Method method = trackSelection.getClass().getMethod("getSelectedFormat");
                            Object object = method.invoke(trackSelection);
                            if (object != null) {
                                Format format = (Format) object;
                                // convert to kbps
                                return format.bitrate / 1000;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        return 0;
    }

    @Override
    public void onUpdatePlayerPosition(ExoPlayer player, long position) {
        mPosition = position;
    }

    @Override
    public void onSeek(ExoPlayer player, long from, long to) {
        notifySeek(from, to);
    }

    /**
     * Reports the first load of a session. While analytics is not initialised the flag stays
     * false, so a later load is reported instead.
     */
    @Override
    public void onLoadStarted(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
        if (TelroFen.getInstance().isAnalyticsInitialized() && !mRequestedURLReceived) {
            mRequestedURLReceived = true;
            LoggerManager.getInstance().printDebugLogs(TAG, "Requested URL: " + loadEventInfo.uri);
            setCustomParameter("report.requestedURL", loadEventInfo.uri.toString());
        }
    }

    /**
     * Same once-per-session rule as onLoadStarted, applied to the first completed load, whose URI
     * is reported as the redirected URL.
     */
    @Override
    public void onLoadCompleted(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
        if (TelroFen.getInstance().isAnalyticsInitialized() && !mRedirectedURLReceived) {
            mRedirectedURLReceived = true;
            LoggerManager.getInstance().printDebugLogs(TAG, "Resolved redirected URL: " + loadEventInfo.uri);
            setCustomParameter("report.redirectedURL", loadEventInfo.uri.toString());
        }
    }

    @Override
    public void onLoadCanceled(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
    }

    /**
     * Only cancelled loads count as errors here. When an exception is present, its simple class
     * name with "Error" and "Exception" removed becomes the code, so InvalidResponseCodeException
     * becomes "InvalidResponseCode". Any other load error resets the status to 200 and clears the
     * code.
     */
    @Override
    public void onLoadError(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, IOException error,
                            boolean wasCanceled) {
        if (wasCanceled) {
            setStatusCode(3003);
            if (error != null){
                String playerErrorCode = error.getClass().getSimpleName().replaceAll("Error","").replaceAll("Exception","");
                setPlayerErrorCode(playerErrorCode);
                notifyPlayerError(3003, playerErrorCode);
            }
        } else {
            setStatusCode(200);
            setPlayerErrorCode("");
        }
    }

    /**
     * mBitrate is refreshed even to 0, but a layer switch is only reported for a nonzero value, so
     * a change with no matching video selection stays silent.
     */
    @Override
    public void onDownstreamFormatChanged(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId, MediaLoadData mediaLoadData) {
        mBitrate = getPlayerBitrate();
        if (mBitrate != 0) {
            notifyLayerSwitch(mBitrate);
        }
    }

    @Override
    public void onUpstreamDiscarded(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, MediaLoadData mediaLoadData) {

    }

    public final class PlayerListener implements Player.Listener {

        @Override
        public final void onVolumeChanged(float volume) {
            mVolume = volume;
            notifyVolumeChanged(mVolume);
        }

        @Override
        public final void onMetadata(Metadata metadata) {
            mEventListener.onMetadata(metadata);
        }

        @Override
        public final void onPlaybackStateChanged(int state) {
            onPlayerStateChangedEvent(state);
        }

        /**
         * A play/pause change is routed through the state handler with the current playback state,
         * so it reaches the resume or pause path in onPlayerReadyState.
         */
        @Override
        public final void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
            onPlayerStateChangedEvent(mPlayer.getPlaybackState());
        }


        /**
         * Player errors use status 3002 with the numeric PlaybackException error code as text, so
         * errorCode 2001 is sent as "2001".
         */
        @Override
        public final void onPlayerError(PlaybackException error) {
            LoggerManager.getInstance().printErrorLogs(TAG, "On player error : " + error);
            setStatusCode(3002);
            if (error != null) {
                String errorCode = String.valueOf(error.errorCode);
                setPlayerErrorCode(errorCode);
                notifyPlayerError(3002, errorCode);
            }
        }
    }
}
