/*
 * Fragment base that, on create, may lock phones to portrait, then builds a fresh
 * CompositeDisposable and forwards each lifecycle callback to its own FragmentLifecycleObservable.
 * Create, start and resume are dispatched after the super call, while pause, stop and destroy are
 * dispatched before it.
 */
package app.ui.membericon

import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import androidx.fragment.app.Fragment
import io.reactivex.disposables.CompositeDisposable
import nl.wellaria.vlaanderen.R

/**
 * Base fragment: locks phones to portrait, holds the disposables disposed on destroy
 * and dispatches its lifecycle events.
 */
abstract class BaseFragment : Fragment() {

    /**
     * View cache, emptied by clearViews whenever the fragment's view is destroyed.
     */
    private val views = mutableMapOf<Int, View?>()

    /**
     * Subclasses return true to leave phone orientation alone; tablets are never locked
     * regardless.
     */
    open val rotateOnPhoneAllowed = false

    /**
     * Lateinit, so reading it before onCreate throws; each onCreate assigns a new container.
     */
    open lateinit var onDestroyDisposables: CompositeDisposable

    private var lifecycleObservable = FragmentLifecycleObservable()

    private fun lockOrientationForPhone() {

        if (!resources.getBoolean(R.bool.is_tablet)) {
            if (!rotateOnPhoneAllowed) {

                // On Android O the orientation is not locked for translucent windows
                if (SDK_INT == Build.VERSION_CODES.O) {
                    // On Android O, the portrait request is made only when the resolved
                    // windowIsTranslucent data is not -1; otherwise the activity's orientation is
                    // left unchanged.
                    val value = TypedValue()
                    requireActivity().theme.resolveAttribute(android.R.attr.windowIsTranslucent, value, true)

                    if (value.data != -1) {
                        requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                        return
                    }
                } else {
                    requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                }
            }
        }
    }

    open fun clearViews() = views.clear()

    /**
     * Clears the view cache on destroy view
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate, so the orientation request is made before any creation work
        // by the base Fragment.
        lockOrientationForPhone()
        super.onCreate(savedInstanceState)

        // A new container each time, because the old one was disposed in onDestroy and a disposed
        // CompositeDisposable immediately disposes anything added to it.
        onDestroyDisposables = CompositeDisposable()
        lifecycleObservable.dispatchCreate(this)
    }

    override fun onDestroy() {
        // Subscriptions are disposed before destroy listeners are notified and before the base
        // class tears down.
        onDestroyDisposables.dispose()
        // This also completes every lifecycle stream, so later dispatches from this instance emit
        // nothing.
        lifecycleObservable.dispatchDestroy(this)
        super.onDestroy()
    }

    override fun onPause() {
        lifecycleObservable.dispatchPause(this)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        lifecycleObservable.dispatchResume(this)
    }

    override fun onStart() {
        super.onStart()
        lifecycleObservable.dispatchStart(this)
    }

    override fun onStop() {
        lifecycleObservable.dispatchStop(this)
        super.onStop()
    }
}
