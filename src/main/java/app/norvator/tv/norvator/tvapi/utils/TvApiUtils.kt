package app.norvator.tv.norvator.tvapi.utils

import android.content.Context
import app.norvator.tv.norvator.ExApplication
import app.tvapi.TvApi
import app.util.isLandscape as isContextLandscape

/** TV API helpers for views that are not injected. */
object TvApiUtils {

    /** The app's TV API client. */
    fun tvApi(context: Context): TvApi = ExApplication.appComponent().tvApi

    /** Whether [context] is in landscape orientation. */
    fun isLandscape(context: Context): Boolean = context.isContextLandscape()
}
