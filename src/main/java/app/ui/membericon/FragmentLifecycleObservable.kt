/*
 * Turns fragment lifecycle callbacks into one shared RxJava stream per event, plus first-event
 * Maybes for stop and destroy. Each dispatch method pushes the fragment into its stream's emitter;
 * dispatchDestroy then completes every stream and drops all emitters. A stream's emitter exists
 * only once its first subscriber has triggered the connection.
 */
package app.ui.membericon

import androidx.fragment.app.Fragment
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.ObservableEmitter

/**
 * One stream per lifecycle event. Each emitter field stays null until the lambda passed to Observable.create
 * sets it, and until then dispatches are dropped.
 */
class FragmentLifecycleObservable {
    private var onCreateEmitter: ObservableEmitter<Fragment>? = null
    private val onCreateO = Observable.create<Fragment> { onCreateEmitter = it }
    /**
     * publish().autoConnect() subscribes to the create source once, on the first subscriber, so
     * the emitter is set then and all later subscribers share it; events dispatched earlier are
     * lost.
     */
    private val onCreate: Observable<Fragment> = onCreateO.publish().autoConnect()

    private var onStartEmitter: ObservableEmitter<Fragment>? = null
    private val onStartO = Observable.create<Fragment> { onStartEmitter = it }
    private val onStart: Observable<Fragment> = onStartO.publish().autoConnect()

    private var onResumeEmitter: ObservableEmitter<Fragment>? = null
    private val onResumeO = Observable.create<Fragment> { onResumeEmitter = it }
    private val onResume: Observable<Fragment> = onResumeO.publish().autoConnect()

    private var onPauseEmitter: ObservableEmitter<Fragment>? = null
    private val onPauseO = Observable.create<Fragment> { onPauseEmitter = it }
    private val onPause: Observable<Fragment> = onPauseO.publish().autoConnect()

    private var onStopEmitter: ObservableEmitter<Fragment>? = null
    private val onStopO = Observable.create<Fragment> { onStopEmitter = it }
    private val onStop: Observable<Fragment> = onStopO.publish().autoConnect()

    private var onDestroyEmitter: ObservableEmitter<Fragment>? = null
    private val onDestroyO = Observable.create<Fragment> { onDestroyEmitter = it }
    private val onDestroy: Observable<Fragment> = onDestroyO.publish().autoConnect()

    /**
     * Emits true on the first destroy event and completes; if the stream completes first, it
     * completes empty.
     */
    private var onMaybeDestroy: Maybe<Boolean> = onDestroy.firstElement().map { true }

    private var onMaybeStop: Maybe<Boolean> = onStop.firstElement().map { true }

    private fun completeEmitter(emitter: ObservableEmitter<*>?) {
        // Skips an emitter whose downstream has already disposed.
        if (emitter != null && !emitter.isDisposed) emitter.onComplete()
    }

    private fun completeAllEmitters() {
        completeEmitter(onCreateEmitter)
        // Nulling each emitter turns later dispatch calls into no-ops.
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

    fun dispatchCreate(fragment: Fragment) {
        onCreateEmitter?.onNext(fragment)
    }

    fun dispatchDestroy(fragment: Fragment) {
        // Destroy is emitted before completion, so onDestroy subscribers and onMaybeDestroy still
        // receive it.
        onDestroyEmitter?.onNext(fragment)
        completeAllEmitters()
    }

    fun dispatchPause(fragment: Fragment) {
        onPauseEmitter?.onNext(fragment)
    }

    fun dispatchResume(fragment: Fragment) {
        onResumeEmitter?.onNext(fragment)
    }

    fun dispatchStart(fragment: Fragment) {
        onStartEmitter?.onNext(fragment)
    }

    fun dispatchStop(fragment: Fragment) {
        onStopEmitter?.onNext(fragment)
    }
}
