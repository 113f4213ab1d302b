/*
 * Turns manual dispatch calls into one hot stream per activity lifecycle event. Each stream is an
 * Observable.create whose callback stores its emitter, shared with publish().autoConnect(), so the
 * emitter exists only after the first subscription, and events dispatched earlier are lost.
 * dispatchDestroy emits the destroy event, then completes and clears every emitter, so later
 * dispatches do nothing. maybeDestroy derives a single true from the first destroy event.
 */
package app.lifecycle

import android.app.Activity
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.ObservableEmitter

/**
 * Holds emitters to each of activity's lifecycle events.
 *
 * Emitters' observables are provided by the getState() function.
 */
class ActivityLifecycleEmitters {

    /**
     * Each emitter stays null until its Observable.create callback stores it, and is reset to null after
     * destroy. Dispatching on a null emitter is dropped.
     */
    private var onCreateEmitter: ObservableEmitter<Activity>? = null
    private var onStartEmitter: ObservableEmitter<Activity>? = null
    private var onResumeEmitter: ObservableEmitter<Activity>? = null
    private var onPauseEmitter: ObservableEmitter<Activity>? = null
    private var onStopEmitter: ObservableEmitter<Activity>? = null
    private var onDestroyEmitter: ObservableEmitter<Activity>? = null

    /**
     * autoConnect subscribes upstream once, at the first subscriber, which is when onCreateEmitter
     * gets set; later subscribers share that connection and see only later events.
     */
    private val onCreate: Observable<Activity> =
        Observable.create<Activity> { onCreateEmitter = it }.publish().autoConnect()
    private val onStart: Observable<Activity> =
        Observable.create<Activity> { onStartEmitter = it }.publish().autoConnect()
    private val onResume: Observable<Activity> =
        Observable.create<Activity> { onResumeEmitter = it }.publish().autoConnect()
    private val onPause: Observable<Activity> =
        Observable.create<Activity> { onPauseEmitter = it }.publish().autoConnect()
    private val onStop: Observable<Activity> =
        Observable.create<Activity> { onStopEmitter = it }.publish().autoConnect()
    private val onDestroy: Observable<Activity> =
        Observable.create<Activity> { onDestroyEmitter = it }.publish().autoConnect()
    /**
     * Subscribing here also triggers the destroy stream's connection; if that stream completes
     * without an item, the Maybe completes empty.
     */
    private val onMaybeDestroy: Maybe<Boolean> =
        onDestroy.firstElement().map { true }

    val maybeDestroy: Maybe<Boolean>
        get() = onMaybeDestroy

    fun dispatchCreate(activity: Activity) {
        onCreateEmitter?.onNext(activity)
    }

    fun dispatchDestroy(activity: Activity) {
        // Emitted before completion so destroy subscribers, including maybeDestroy, receive it.
        onDestroyEmitter?.onNext(activity)
        completeAllEmitters()
    }

    fun dispatchPause(activity: Activity) {
        onPauseEmitter?.onNext(activity)
    }

    fun dispatchResume(activity: Activity) {
        onResumeEmitter?.onNext(activity)
    }

    fun dispatchStart(activity: Activity) {
        onStartEmitter?.onNext(activity)
    }

    fun dispatchStop(activity: Activity) {
        onStopEmitter?.onNext(activity)
    }

    /**
     * Returns the observable for the given lifecycle [state]:
     * 0 create, 1 start, 2 resume, 3 pause, 4 stop, 5 destroy; any other value gives an empty one.
     */
    fun getState(state: Int): Observable<out Activity> {
        return when (state) {
            0 -> onCreate
            1 -> onStart
            2 -> onResume
            3 -> onPause
            4 -> onStop
            5 -> onDestroy
            else -> Observable.empty<Activity>()
        }
    }

    private fun completeEmitter(emitter: ObservableEmitter<*>?) {
        // Skips emitters whose downstream is already disposed.
        if (emitter != null && !emitter.isDisposed) emitter.onComplete()
    }

    /**
     * Each emitter is completed before being cleared, so a second dispatchDestroy finds only nulls
     * and does nothing.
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
