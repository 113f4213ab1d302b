/*
 * Appends orientation and width as query parameters; for example, PORTRAIT with 300 adds
 * ?orientation=portrait&w=300.
 */
package app.ui.imageoverlay

import android.net.Uri

fun String.buildOrientedUrl(orientation: Orientation, width: Int): String =
    Uri.parse(this)
        .buildUpon()
        .appendQueryParameter("orientation", orientation.type)
        .appendQueryParameter("w", "$width")
        .build()
        .toString()
