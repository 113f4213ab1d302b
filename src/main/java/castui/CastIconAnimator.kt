package castui

import app.cast.CastState

/** Maps cast state to the cast font icon id (null = hidden) and reports it to the listener. */
class CastIconAnimator {
    private var listener: ((String?) -> Unit)? = null

    fun setIconIdListener(listener: ((String?) -> Unit)?) {
        this.listener = listener
    }

    fun onCastStateChanged(state: CastState) {
        listener?.invoke(
            when {
                state.isConnected() -> ICON_CONNECTED
                state.isCastingAvailable() -> ICON_AVAILABLE
                else -> null
            }
        )
    }

    companion object {
        const val ICON_AVAILABLE = "e92b"
        const val ICON_CONNECTED = "e912"
    }
}
