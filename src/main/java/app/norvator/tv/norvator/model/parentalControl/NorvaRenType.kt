package app.norvator.tv.norvator.model.parentalControl

/** The PIN type; its string form is the pin/{type} path segment. */
enum class NorvaRenType(private val segment: String) {
    PARENTAL("parental");

    override fun toString(): String = segment
}
