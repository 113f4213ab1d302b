package app.norvator.tv.norvator.model.account

/** The user's account data as the account function returns it, one field per entry. */
data class AccountBody(
    val name: AccountField?,
    val mobile: AccountField?,
    val email: AccountField?,
    val password: AccountField?,
    val smartcard: AccountField?,
    val subscriptionStart: AccountField?,
    val subscriptionEnd: AccountField?
) : java.io.Serializable

/** One account entry. A changeable field is edited through the change function with its key. */
data class AccountField(
    val key: String?,
    val label: String?,
    val value: String?,
    val valueType: String?,
    val changeable: Boolean?
) : java.io.Serializable
