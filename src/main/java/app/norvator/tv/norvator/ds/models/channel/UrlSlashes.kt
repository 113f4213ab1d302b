package app.norvator.tv.norvator.ds.models.channel

/**
 * Ends the URL (or path) with exactly one slash: "a" and "a//" give "a/"; an empty string stays
 * empty, so an empty part adds nothing when parts are joined.
 */
fun String.getByAppendingSingleSlash(): String = if (isEmpty()) this else trimEnd('/') + "/"
