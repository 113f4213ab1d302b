package app.di.modules

/** The time source of the message queue and the services: milliseconds since the epoch. */
interface Clock2 {
    fun now(): Long
}
