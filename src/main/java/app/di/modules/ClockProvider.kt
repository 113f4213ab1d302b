/*
 * Supplies the Clock2 that the app uses, creating a new system-time clock on each call.
 */
package app.di.modules

class ClockProvider {

    fun createClock(): Clock2 =
        SystemClock2()
}
