package app.norvator.tv.norvator.model.common

/** A message with the action that its retry button runs. */
class RetryOSDData(text: String, val retryAction: () -> Unit) {
    val message: String = text
}
