package xml

/** Appends [item] unless it is null. */
fun <T> List<T>.plusNonNull(item: T?): List<T> = if (item == null) this else this + item
