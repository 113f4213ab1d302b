package app.lifecycle

import android.app.Activity
import dc.k_2
import dc.q_2
import dc.r_2

/**
 * Holds emitters to each of activity's lifecycle events.
 *
 * Emitters' observables are provided by the getState() function.
 */
class ActivityLifecycleEmitters {

    /**
     * Each emitter stays null until its q_2.g callback stores it, and is reset to null after
     * destroy. Dispatching on a null emitter is dropped.
     */
    private var onCreateEmitter: r_2<Activity>? = null
    private var onStartEmitter: r_2<Activity>? = null
    private var onResumeEmitter: r_2<Activity>? = null
    private var onPauseEmitter: r_2<Activity>? = null
    private var onStopEmitter: r_2<Activity>? = null
    private var onDestroyEmitter: r_2<Activity>? = null

    private val onCreate: q_2<Activity> =
        q_2.g<Activity> { onCreateEmitter = it }.x().I()
    private val onStart: q_2<Activity> =
        q_2.g<Activity> { onStartEmitter = it }.x().I()
    private val onResume: q_2<Activity> =
        q_2.g<Activity> { onResumeEmitter = it }.x().I()
    private val onPause: q_2<Activity> =
        q_2.g<Activity> { onPauseEmitter = it }.x().I()
    private val onStop: q_2<Activity> =
        q_2.g<Activity> { onStopEmitter = it }.x().I()
    private val onDestroy: q_2<Activity> =
        q_2.g<Activity> { onDestroyEmitter = it }.x().I()
    private val onMaybeDestroy: k_2<Boolean> =
        onDestroy.k().p { true }

    val maybeDestroy: k_2<Boolean>
        get() = onMaybeDestroy

    fun dispatchCreate(activity: Activity) {
        onCreateEmitter?.a(activity)
    }

    /**
     * Destroy is emitted before completion, so destroy subscribers still receive the activity.
     * After this, every emitter is null and later dispatches are ignored.
     */
    fun dispatchDestroy(activity: Activity) {
        onDestroyEmitter?.a(activity)
        completeAllEmitters()
    }

    fun dispatchPause(activity: Activity) {
        onPauseEmitter?.a(activity)
    }

    fun dispatchResume(activity: Activity) {
        onResumeEmitter?.a(activity)
    }

    fun dispatchStart(activity: Activity) {
        onStartEmitter?.a(activity)
    }

    fun dispatchStop(activity: Activity) {
        onStopEmitter?.a(activity)
    }

    /**
     * Returns the observable for the given lifecycle [state]:
     * 0 create, 1 start, 2 resume, 3 pause, 4 stop, 5 destroy; any other value gives an empty one.
     */
    fun getState(state: Int): q_2<out Activity> {
        return when (state) {
            0 -> onCreate
            1 -> onStart
            2 -> onResume
            3 -> onPause
            4 -> onStop
            5 -> onDestroy
            else -> q_2.i<Activity>()
        }
    }

    private fun completeEmitter(emitter: r_2<*>?) {
        // Skips emitters that were never stored or are already disposed.
        if (emitter != null && !emitter.isDisposed) emitter.onComplete()
    }

    /**
     * Each field is nulled right after completing it, so no later dispatch reaches a completed
     * emitter.
     */
    private fun completeAllEmitters() {
        completeEmitter(onCreateEmitter)
        onCreateEmitter = null
        completeEmitter(onStartEmitter)
        onStartEmitter = null
        completeEmitter(onResumeEmitter)
        onResumeEmitter = null
        completeEmitter(onPauseEmitter)
        onPauseEmitter = null
        completeEmitter(onStopEmitter)
        onStopEmitter = null
        completeEmitter(onDestroyEmitter)
        onDestroyEmitter = null
    }
}
