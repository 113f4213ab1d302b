package app.norvator.tv.norvator.common

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import app.norvator.tv.norvator.ExApplication
import java.util.Timer
import java.util.TimerTask

/**
 * This class deals with [Lifecycle.Event] changes.
 * Once [startTimer] is called while the app is in the foreground, data is refreshed
 * periodically until the app moves to the background.
 */
object AppLifeAwareDataChangeHandler: AppLifecycleListener {

    private var timer: Timer? = null
    private var isInBackground = true

    private const val REFRESH_TIME = 10000L
    private const val CALL_TIME = 300000L
    private const val DELAY_TIME = 5000L

    // Starts close to the limit so the first tick triggers a refresh
    private var withoutCallIndex = 59L

    class RefreshTask : TimerTask() {
        override fun run() {
            ++withoutCallIndex
            // At 10000 ms per tick, a refresh fires every 30 ticks (300000 ms); the first tick
            // after start reaches 60, so data refreshes 5000 ms after start.
            if ((withoutCallIndex * REFRESH_TIME) >= CALL_TIME) {
                refreshData()
            }
        }
    }

    private fun refreshData() {
        withoutCallIndex = 0
        ExApplication.appComponent().dataRefresher().refresh()
    }

    private fun stopTimer() {
        // A cancelled Timer cannot be rescheduled, so it is dropped for the next start to create a
        // new one.
        timer?.cancel()
        timer = null
    }

    fun startTimer() {
        // Runs nothing in the background and never starts a second timer.
        if (!isInBackground && timer == null) {
            timer = Timer()
            timer?.scheduleAtFixedRate(RefreshTask(), DELAY_TIME, REFRESH_TIME)
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onMoveToBackground() {
        isInBackground = true
        stopTimer()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onMoveToForeground() {
        isInBackground = false
    }
}
