/*
 * Builds a signal bar drawable, with 3 of 5 bars lit by default.
 */
package app.player4

import android.content.Context

fun create(context: Context, level: Int = 3, size: Int = 5): SignalBarDrawable {
    return SignalBarDrawable.Builder(context, level, size).build()
}
