package app.download.entity

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/** Stores string lists (genres, formats, rating categories) as JSON text; null stays null. */
class StringConverters {
    private val gson = Gson()

    fun listToString(list: List<String>?): String? = list?.let { gson.toJson(it) }

    fun stringToList(value: String?): List<String>? =
        value?.let { gson.fromJson<List<String>>(it, object : TypeToken<List<String>>() {}.type) }
}
