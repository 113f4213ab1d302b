package app.norvator.tv.norvator.model.common

/** A message to show the user, with the status code it belongs to. */
data class AppMessageEvent(
    val code: String?,
    val message: String?
) {
    val statusCode: String? get() = code
}
