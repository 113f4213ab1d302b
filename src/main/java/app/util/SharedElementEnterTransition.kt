package app.util

import android.content.Context
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import androidx.transition.ChangeBounds
import androidx.transition.ChangeClipBounds
import androidx.transition.ChangeTransform
import androidx.transition.TransitionSet

/** Moves a shared view from its place in the old screen to its place in the new one. */
class SharedElementEnterTransition(context: Context) : TransitionSet() {
    init {
        duration = context.resources.getInteger(android.R.integer.config_shortAnimTime).toLong()
        interpolator = FastOutSlowInInterpolator()
        addTransition(ChangeBounds())
        addTransition(ChangeClipBounds())
        addTransition(ChangeTransform())
    }
}
