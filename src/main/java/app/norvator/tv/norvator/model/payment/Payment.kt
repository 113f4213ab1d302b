package app.norvator.tv.norvator.model.payment

import app.norvator.tv.norvator.model.tvapi.provision.auth.SSOTokenStrategy
import com.google.gson.annotations.SerializedName

/** A store purchase to verify. */
data class ReceiptData(
    val orderId: String?,
    val purchase: String?,
    val purchaseToken: String?
)

data class PaymentData(
    @SerializedName("orderId") val orderId: String?,
    @SerializedName("purchase") val purchase: String?,
    @SerializedName("purchaseToken") val purchaseToken: String?
)

/** The body sent to the receipt endpoint. */
data class ReceiptRequest(
    @SerializedName("paymentData") val paymentData: PaymentData
)

/** The receipt endpoint's answer; a refresh token logs the user in. */
data class PurchaseResponse(
    val statusCode: String?,
    val label: String?,
    val refreshToken: String?
)

val PurchaseResponse.ssoTokenStrategy: SSOTokenStrategy?
    get() = refreshToken?.let { SSOTokenStrategy.RefreshToken(it) }
