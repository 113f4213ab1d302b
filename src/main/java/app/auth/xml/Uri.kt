/*
 * Derives a parent URI by dropping the last path segment.
 */
package app.auth.xml

import android.net.Uri

fun Uri.withoutLastPathSegment(): Uri {
    // An empty segment list is kept as is.
    val segments = pathSegments.run { if (size > 0) take(size - 1) else this }

    return buildUpon()
            .path(segments.joinToString("/"))
            .build()
}
