package app.ui.membericon

import androidx.fragment.app.Fragment
import dc.k_2
import dc.q_2
import dc.r_2

/**
 * One stream per lifecycle event. Each emitter field stays null until the lambda passed to q_2.g
 * sets it, and until then dispatches are dropped.
 */
class FragmentLifecycleObservable {
    private var onCreateEmitter: r_2<Fragment>? = null
    private val onCreateO = q_2.g<Fragment> { onCreateEmitter = it }
    private val onCreate: q_2<Fragment> = onCreateO.x().I()

    private var onStartEmitter: r_2<Fragment>? = null
    private val onStartO = q_2.g<Fragment> { onStartEmitter = it }
    private val onStart: q_2<Fragment> = onStartO.x().I()

    private var onResumeEmitter: r_2<Fragment>? = null
    private val onResumeO = q_2.g<Fragment> { onResumeEmitter = it }
    private val onResume: q_2<Fragment> = onResumeO.x().I()

    private var onPauseEmitter: r_2<Fragment>? = null
    private val onPauseO = q_2.g<Fragment> { onPauseEmitter = it }
    private val onPause: q_2<Fragment> = onPauseO.x().I()

    private var onStopEmitter: r_2<Fragment>? = null
    private val onStopO = q_2.g<Fragment> { onStopEmitter = it }
    private val onStop: q_2<Fragment> = onStopO.x().I()

    private var onDestroyEmitter: r_2<Fragment>? = null
    private val onDestroyO = q_2.g<Fragment> { onDestroyEmitter = it }
    private val onDestroy: q_2<Fragment> = onDestroyO.x().I()

    private var onMaybeDestroy: k_2<Boolean> = onDestroy.k().p { true }

    private var onMaybeStop: k_2<Boolean> = onStop.k().p { true }

    /**
     * Null and disposed emitters are skipped, so completing again does nothing more.
     */
    private fun completeEmitter(emitter: r_2<*>?) {
        if (emitter != null && !emitter.isDisposed) emitter.onComplete()
    }

    /**
     * Every emitter is nulled after completion, so later dispatch calls become no-ops.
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

    fun dispatchCreate(fragment: Fragment) {
        onCreateEmitter?.a(fragment)
    }

    fun dispatchDestroy(fragment: Fragment) {
        // Destroy is emitted before completion so its subscribers still receive it. Afterwards all
        // six streams are finished, so an instance covers a single lifecycle.
        onDestroyEmitter?.a(fragment)
        completeAllEmitters()
    }

    fun dispatchPause(fragment: Fragment) {
        onPauseEmitter?.a(fragment)
    }

    fun dispatchResume(fragment: Fragment) {
        onResumeEmitter?.a(fragment)
    }

    fun dispatchStart(fragment: Fragment) {
        onStartEmitter?.a(fragment)
    }

    fun dispatchStop(fragment: Fragment) {
        onStopEmitter?.a(fragment)
    }
}
