package app.ui

/** A map of the given pairs, leaving out every pair whose key or value is null. */
fun <K : Any, V : Any> mapOfNonNull(vararg pairs: Pair<K?, V?>): Map<K, V> =
    pairs.mapNotNull { (key, value) -> if (key != null && value != null) key to value else null }.toMap()
