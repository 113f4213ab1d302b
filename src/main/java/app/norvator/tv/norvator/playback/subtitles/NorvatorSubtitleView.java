/*
 * Shows subtitle text over playback by polling a PlaybackTimer every 500 ms through a Handler that
 * exists only while the view is attached. Each poll looks up the cue for the current time in the
 * SubtitleTrack, queues it once, and schedules showNextCue for that cue's start time. Showing a
 * cue then schedules clearText after the cue's duration. Nothing is shown until both
 * setPlayerSubtitles and setTimerCallback have been called, but the ticker keeps running either
 * way.
 */
package app.norvator.tv.norvator.playback.subtitles;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.LinkedList;

import app.norvator.tv.norvator.playback.subtitles.SubtitleTrack.SubtitleCue;
import nl.wellaria.vlaanderen.R;

public class NorvatorSubtitleView extends FrameLayout {

    public interface PlaybackTimer {
        long getCurrentTime();
    }

    private static final String TAG = "SubtitleView";

    private final TextView mTextView;
    private SubtitleTrack mPlayerSubtitles;

    /**
     * Cues waiting for their start time, shown in the order they were queued.
     */
    private final LinkedList<SubtitleCue> mLines;
    private SubtitleCue mLastQueued;
    private Handler mHandler;

    private PlaybackTimer mTimer;

    // Polls the playback position every 500 ms while attached
    private final Runnable mTicker = new Runnable() {
        @Override
        public void run() {
            if (mTimer != null) {
                showSubtitleAt(mTimer.getCurrentTime());
            }
            // Reposts itself even when no timer is set; only onDetachedFromWindow ends the loop.
            mHandler.postDelayed(this, 500);
        }
    };

    private final Runnable mUpdater = this::showNextCue;
    private final Runnable mCleaner = this::clearText;

    private void clearText() {
        mTextView.setText("");
    }

    private void showSubtitleAt(long time) {
        if (mPlayerSubtitles == null) {
            return;
        }

        SubtitleCue cue = mPlayerSubtitles.getCueAt(time);
        if (cue != null) {
            SubtitleCue lastLine = mLastQueued;
            // Compared by reference, so the cue that was queued last is not queued again on
            // the next tick.
            if (lastLine != cue) {
                mLines.add(cue);
                mLastQueued = cue;

                // At time 9800, a cue starting at 10000 is shown 200 ms later; a cue already under
                // way gives a negative delay, which Handler runs at once.
                long idelay = cue.startTime - time;

                if (cue != null) {
                    mHandler.postDelayed(mUpdater, idelay);
                }
            }
        }
    }

    private void showNextCue() {
        SubtitleCue cue = mLines.poll();
        if (cue != null) {
            mTextView.setText(cue.text);
            // Drops the clear scheduled for the previous cue so it cannot blank this one early; a
            // cue from 10000 to 13000 is cleared 3000 ms after it is shown.
            mHandler.removeCallbacks(mCleaner);
            mHandler.postDelayed(mCleaner, cue.endTime - cue.startTime);
        }
    }

    public NorvatorSubtitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLines = new LinkedList<>();

        mTextView = (TextView) LayoutInflater.from(context).inflate(R.layout.subtitle_text, this, false);
        addView(mTextView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    public SubtitleTrack getPlayerSubtitles() {
        return mPlayerSubtitles;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Created on the attaching thread, so every callback posted through it runs on that
        // thread.
        mHandler = new Handler();
        mHandler.post(mTicker);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mHandler.removeCallbacks(mUpdater);
        mHandler.removeCallbacks(mTicker);
        mHandler.removeCallbacks(mCleaner);
        mHandler = null;
        // Reset so that the cue playing at reattach is queued again instead of being skipped as
        // already seen.
        mLastQueued = null;
    }

    public void setPlayerSubtitles(SubtitleTrack playerSubtitles) {
        this.mPlayerSubtitles = playerSubtitles;
    }

    public final void setTimerCallback(PlaybackTimer timerCallback) {
        this.mTimer = timerCallback;
    }
}
