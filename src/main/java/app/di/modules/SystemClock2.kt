/*
 * Implements Clock2 by reporting the current wall-clock time in epoch milliseconds.
 */
package app.di.modules

class SystemClock2 : Clock2 {
    override fun now() = System.currentTimeMillis()
}
