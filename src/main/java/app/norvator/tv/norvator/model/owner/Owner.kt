/*
 * Holds an owner's name, id and flags, read by Gson and passed as Serializable.
 */
package app.norvator.tv.norvator.model.owner

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class Owner(@SerializedName("name") var name: String = "", @SerializedName("id") var id: String = "", @SerializedName("flags") var flags: Long = 0L) : Serializable
