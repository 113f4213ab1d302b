/*
 * Companion whose wrap returns the given context unchanged and whose noop does nothing.
 */
package context

import android.content.Context

class ContextHolder {

    companion object ContextPassthrough {
        fun wrap(context: Context) = context
        fun noop() {}
    }
}
