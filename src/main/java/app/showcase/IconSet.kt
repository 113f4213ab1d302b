package app.showcase

/**
 * The app's icon font. Icon codes are picked through extensions on this object, so each screen
 * keeps the codes it uses next to its views.
 */
object IconSet
