/*
 * Request bodies for checking and changing a PIN; @SerializedName fixes the JSON keys even if the
 * Kotlin properties are renamed.
 */
package app.norvator.tv.norvator.model.parentalControl

import com.google.gson.annotations.SerializedName

data class PinVerification(
    @SerializedName("pin") val pin: String
)

data class PinChange(
    @SerializedName("oldPin") val oldPin: String,
    @SerializedName("newPin") val newPin: String
)
