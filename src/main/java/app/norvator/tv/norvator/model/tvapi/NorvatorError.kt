package app.norvator.tv.norvator.model.tvapi

import app.norvator.tv.norvator.model.tvapi.message_queue.query.ErrorLevel
import app.norvator.tv.norvator.model.tvapi.provision.auth.SSOTokenStrategy
import com.google.gson.annotations.SerializedName

/**
 * An error that the TV API describes in its error body. Gson also reads it straight from a
 * response body (backoff handling), so the field names are the JSON names.
 */
data class NorvatorError(
    @SerializedName("message") val message: String,
    @SerializedName("userCode") val userCode: String,
    @SerializedName("label") val label: String? = null,
    @SerializedName("labelParams") val labelParams: List<String>? = null,
    @SerializedName("errorLevel") val errorLevel: ErrorLevel? = null,
    @SerializedName("solution") val solution: Solution? = null,
    @SerializedName("retry") val retry: Boolean = false,
    /** Seconds to wait before the next request. */
    @SerializedName("backoff") val backoff: Int? = null,
    @SerializedName("logOut") val logOut: Boolean = false,
    @SerializedName("ssoToken") val ssoToken: String? = null,
    @SerializedName("refreshToken") val refreshToken: String? = null,
) {
    /**
     * What the user can do about the error: with a device list, remove a device.
     */
    data class Solution(
        @SerializedName("deviceList") val deviceList: DeviceList? = null,
        @SerializedName("products") val products: List<app.norvator.tv.norvator.model.Product>? = null,
        @SerializedName("upsell") val upsell: UpsellParams? = null,
    )
}

/**
 * The token strategy that an error hands over: its refresh token, if any.
 */
fun getSsoTokenStrategy(error: NorvatorError): SSOTokenStrategy? =
    error.refreshToken?.let { SSOTokenStrategy.RefreshToken(it) }
