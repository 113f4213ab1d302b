package app.norvator.tv.norvator.ds.models.listeners

/** Receives one value; a lambda can stand for it. */
fun interface Client<T> {
    fun give(value: T)
}
