package app.norvator.tv.norvator.model.registration

import com.google.gson.annotations.SerializedName

/** Registers a push token; type is the kind of token (1: the app's FCM token). */
data class PushRegistrationBody(
    @SerializedName("token") val token: String,
    @SerializedName("type") val type: Int,
)
