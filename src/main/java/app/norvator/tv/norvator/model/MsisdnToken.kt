package app.norvator.tv.norvator.model

import com.google.gson.annotations.SerializedName

/** The token of the MSISDN (mobile number) authentication. */
data class MsisdnToken(
    @SerializedName("msisdnToken") val msisdnToken: String?
)
