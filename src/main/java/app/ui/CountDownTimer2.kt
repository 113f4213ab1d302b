package app.ui

import android.os.Handler
import android.os.Message
import android.os.SystemClock

/**
 * Schedule a countdown until a time in the future, with
 * regular notifications on intervals along the way.
 *
 * Example of showing a 30 second countdown in a text field:
 *
 * <pre class="prettyprint">
 * new CountDownTimer2(30000, 1000) {
 *
 * public void onTick(long millisUntilFinished) {
 * mTextField.setText("seconds remaining: " + millisUntilFinished / 1000);
 * }
 *
 * public void onFinish() {
 * mTextField.setText("done!");
 * }
 * }.start();
 * </pre>
 *
 *
 * The calls to [.onTick] are synchronized to this object so that
 * one call to [.onTick] won't ever occur before the previous
 * callback is complete.  This is only relevant when the implementation of
 * [.onTick] takes an amount of time to execute that is significant compared to the countdown interval.
 */
abstract class CountDownTimer2
/**
 * @param millisInFuture The number of millis in the future from the call
 * to [.start] until the countdown is done and [.onFinish]
 * is called.
 * @param countdownInterval The interval along the way to receive
 * [.onTick] callbacks.
 */
(
    private val millisInFuture: Int,


    /**
     * The interval in millis that the user receives callbacks
     */
    val countdownInterval: Int) {

    var isPaused = false
        private set
    private var counting: Boolean = false
    private var cancel: Boolean = false
    private var stopTimeInFuture: Long = 0
    private var pauseTime: Long = 0

    /**
     * Callback fired on regular interval.
     * @param millisUntilFinished The amount of time until finished.
     */
    abstract fun onTick(millisUntilFinished: Long)

    /**
     * Callback fired when the time is up.
     */
    abstract fun onFinish()


    /**
     * Cancel the countdown.
     */
    fun cancelTimer() {
        // Removing queued messages alone is not enough; the flag also stops a tick that is already
        // running from rescheduling.
        handler.removeMessages(MSG)
        cancel = true
    }

    // Returns the remaining millis. While paused, handleMessage returns without rescheduling, so
    // the countdown loop ends.
    fun pauseTimer(): Long {
        pauseTime = stopTimeInFuture - SystemClock.elapsedRealtime()
        isPaused = true
        return pauseTime
    }

    /**
     * Start the countdown.
     */
    @Synchronized
    fun start(): CountDownTimer2 {
        // A zero or negative duration calls onFinish synchronously, with no tick.
        if (millisInFuture <= 0) {
            onFinish()
            return this
        }
        // elapsedRealtime keeps counting in deep sleep and ignores wall-clock changes.
        stopTimeInFuture = SystemClock.elapsedRealtime() + millisInFuture

        // The first message is sent immediately, so onTick fires at once if at least one interval
        // remains.
        handler.sendMessage(handler.obtainMessage(MSG))
        cancel = false
        isPaused = false
        counting = true
        return this
    }


    private val MSG = 1


    // handles counting down
    private val handler = object : Handler() {

        // Handler() binds to the looper of the thread that constructed the timer, so callbacks run
        // there.
        override fun handleMessage(msg: Message) {

            synchronized<Unit>(this@CountDownTimer2) {
                if (isPaused)
                    return
                val millisLeft = stopTimeInFuture - SystemClock.elapsedRealtime()
                if (millisLeft <= 0) {
                    // Nothing is rescheduled after this, so onFinish ends the loop.
                    onFinish()
                } else if (millisLeft < countdownInterval) {
                    // no tick, just delay until done
                    sendMessageDelayed(obtainMessage(MSG), millisLeft)
                } else {
                    // Measured before onTick so its run time comes off the next delay. With
                    // interval 1000 and onTick taking 300 ms, the delay is 700.
                    val lastTickStart = SystemClock.elapsedRealtime()
                    onTick(millisLeft)

                    // take into account user's onTick taking time to execute
                    var delay = lastTickStart + countdownInterval - SystemClock.elapsedRealtime()

                    // special case: user's onTick took more than interval to
                    // complete, skip to next interval
                    while (delay < 0) delay += countdownInterval.toLong()

                    // Checked after onTick, so calling cancelTimer from inside onTick stops
                    // further ticks.
                    if (!cancel) {
                        sendMessageDelayed(obtainMessage(MSG), delay)
                    }
                }
            }
        }
    }
}
