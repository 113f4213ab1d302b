package app.norvator.tv.norvator.ds.models

import android.view.View

object UView {

    /**
     * Shows the view by scaling it up from nothing, or hides it by scaling it down and then setting
     * it GONE; [onEnd] runs when the animation ends.
     */
    @JvmStatic
    fun scaleAnimation(view: View, show: Boolean, onEnd: () -> Unit) {
        val target = if (show) 1f else 0f
        if (show) {
            view.scaleX = 0f
            view.scaleY = 0f
            view.visibility = View.VISIBLE
        }
        view.animate()
            .scaleX(target)
            .scaleY(target)
            .withEndAction {
                if (!show) view.visibility = View.GONE
                onEnd()
            }
            .start()
    }
}
