/*
 * Wraps a CastContext to attach and detach session listeners, track the active CastSession and end
 * it. register and unregister work as a pair on the same listener objects held in fields, and
 * register also picks up a session already running. Error codes go either to the constructor
 * callback through notifyError or to each registered ErrorCodeListener through
 * notifyStateListeners. The companion creates the shared context only when Play Services allow it.
 */
package app.cast2

import android.content.Context
import android.util.Log
import app.config.FeatureConfig
import app.ui.PlayServicesChecker
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.CastStateListener
import com.google.android.gms.cast.framework.SessionManagerListener

class CastManager(
    private val castContext: CastContext,
    private val onError: (Int) -> Unit,
) {

    /**
     * Last known session: null until register finds one or setCastSession sets it, and
     * clearSession resets it only for that same session.
     */
    private var castSession: CastSession? = null

    private var onErrorRunnable: Runnable? = null

    private val mSessionManagerListener: SessionManagerListener<CastSession> = CastSessionListener(this)

    // Cast state changes are not acted upon.
    private var mCastStateListener: CastStateListener = CastStateListener { }

    /**
     * addStateListener keeps this list free of duplicates, and removing an absent listener does
     * nothing.
     */
    private val stateListeners: MutableList<ErrorCodeListener> = mutableListOf()

    private fun updateCurrentSession() {
        castSession = castContext.sessionManager.currentCastSession
    }

    fun addStateListener(listener: ErrorCodeListener) {
        if (stateListeners.contains(listener)) return
        stateListeners.add(listener)
    }

    fun endSession() {
        try {
            if (castContext.sessionManager.currentCastSession != null)
                // Passing true also asks the receiver to stop casting; any failure here is only
                // printed.
                castContext.sessionManager.endCurrentSession(true)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun notifyError(error: Int) {
        onError(error)
    }

    fun unregister() {
        castContext.let {
            it.removeCastStateListener(mCastStateListener)
            it.sessionManager
                .removeSessionManagerListener(mSessionManagerListener, CastSession::class.java)
        }
    }

    fun register() {
        castContext.let {
            it.addCastStateListener(mCastStateListener)
            it.sessionManager
                .addSessionManagerListener(mSessionManagerListener, CastSession::class.java)
        }

        // The session is only filled when none is tracked, so one already set is kept.
        if (castSession == null) updateCurrentSession()
    }

    @JvmOverloads
    fun notifyStateListeners(state: Int = 4) = stateListeners.forEach { it.onError(state) }

    fun removeStateListener(listener: ErrorCodeListener?) {
        if (!stateListeners.contains(listener)) return
        stateListeners.remove(listener)
    }

    fun clearSession(session: CastSession) {
        // The identity check keeps a newer session from being dropped when an older one ends.
        if (session == castSession)
            castSession = null
    }

    fun setOnErrorRunnable(onErrorRunnable: Runnable?) {
        this.onErrorRunnable = onErrorRunnable
    }

    fun setCastSession(session: CastSession?) {
        this.castSession = session
    }

    companion object {

        /**
         * Creates the shared Cast context when Play Services are available.
         */
        @JvmStatic
        fun initialize(context: Context, flavorConstants: FeatureConfig) {
            try {
                if (PlayServicesChecker(flavorConstants).isPlayServicesEnabled(context)) CastContext.getSharedInstance(context)
            } catch (e:Exception) {
                Log.e("CastContext", "CastContext failed to be instantiated or PlayServices is not available")
            }
        }

        @JvmStatic
        fun isAvailable(context: Context, flavorConstants: FeatureConfig): Boolean {
            return try {
                // With the flag off, getSharedInstance is never called because of the
                // short-circuit; a RuntimeException from it reads as unavailable.
                flavorConstants.isChromecastEnabled && CastContext.getSharedInstance(context) != null
            } catch (exception: RuntimeException) {
                false
            }
        }
    }

}
