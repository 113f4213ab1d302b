package app.norvator.tv.norvator.tvapi.view

import android.content.Context
import android.util.AttributeSet
import androidx.mediarouter.app.MediaRouteButton
import com.google.android.gms.cast.framework.CastButtonFactory

/** The toolbar's cast button: lists the Cast devices on the network and connects to one. */
class CastButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : MediaRouteButton(context, attrs) {

    init {
        CastButtonFactory.setUpMediaRouteButton(context.applicationContext, this)
    }
}
