package app.di.modules

/** The current time in milliseconds since the epoch. */
interface Clock2 {
    fun now(): Long
}
