/*
 * User account details mapped from JSON keys via Gson.
 */
package app.norvator.tv.norvator.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-arg constructor. Gson then keeps "" or 0 for
 * missing keys.
 */
data class UserInfo(
        @SerializedName("name")
        val name: String = "",
        @SerializedName("communityname")
        val communityName: String = "",
        @SerializedName("brandname")
        val brandName: String = "",
        @SerializedName("resellerid")
        val resellerID: String = "",
        @SerializedName("flags")
        val flags: Long = 0
)
