package app.norvator.tv.norvator.model.tvapi_login.account

/** Body of the change function: which account field to change, as {"key": fieldKey}. */
data class ChangeRequest(
    val input: Map<String, String>
)
