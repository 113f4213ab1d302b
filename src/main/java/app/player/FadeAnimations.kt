package app.player

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.view.View

/**
 * Animate this View so it is made [View.VISIBLE].
 */
fun View.fadeIn() {
    // Before animating set the visibility of the view to View.INVISIBLE
    // so it won't show up until the animation starts. In other words
    // animate INVISIBLE to VISIBLE not GONE to VISIBLE
    visibility = View.INVISIBLE

    // Set to VISIBLE once the INVISIBLE to VISIBLE animation starts.
    ObjectAnimator.ofFloat(this, "alpha", 0f, 1f).apply {
        // Both fades run for 300 ms.
        duration = 300
        addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                // Until the first frame the view stays INVISIBLE, so it keeps its layout space but
                // is not drawn at the old alpha.
                this@fadeIn.visibility = View.VISIBLE
            }
        })
        start()
    }
}

/**
 * Animate this View so it is made [View.GONE].
 *
 * This method does not change the view's [View.getVisibility] until after the animation
 * has completed.
 */
fun View.fadeOut() {
    // Alpha is left at 0 afterwards, so making the view VISIBLE directly keeps it transparent;
    // fadeIn resets alpha itself.
    ObjectAnimator.ofFloat(this, "alpha", 1f, 0f).apply {
        duration = 300
        addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // Also runs when the animation is cancelled, because cancel triggers end
                // listeners.
                this@fadeOut.visibility = View.GONE
            }
        })
        start()
    }
}
