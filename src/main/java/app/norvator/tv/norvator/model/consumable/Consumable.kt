package app.norvator.tv.norvator.model.consumable

/**
 * Holds a one-time event; [value] is null once a collector has called [consume].
 */
class Consumable<T>(value: T?) {
    var value: T? = value
        private set

    fun consume() {
        value = null
    }
}

val <T> T.asConsumable: Consumable<T> get() = Consumable(this)
