package app.norvator.tv.norvator.model.tvapi.provision.auth

/** Which kind of token a session request carries. */
enum class TokenStrategyType {
    SSO,
    M7SSO,
    REFRESH
}

/** The stored token and the kind of token it is. */
sealed class SSOTokenStrategy(@get:JvmName("tokenValue") val token: String, val type: TokenStrategyType) {
    class SSOToken(token: String) : SSOTokenStrategy(token, TokenStrategyType.SSO)

    class M7SSOToken(token: String) : SSOTokenStrategy(token, TokenStrategyType.M7SSO)

    class RefreshToken(token: String) : SSOTokenStrategy(token, TokenStrategyType.REFRESH)

    fun getToken(): String = token

    /** The token when it is of the given kind, otherwise null. */
    fun getToken(type: TokenStrategyType): String? = token.takeIf { this.type == type }
}
