/*
 * Turns a JSON string into TrickplayRestrictions with a new Gson instance, logging and returning
 * null when parsing throws.
 */
package player

import android.util.Log
import com.google.gson.Gson

object FFRestrictionsParser {
    @JvmStatic
    fun parseTrickplayRestrictions(jsonString: String): TrickplayRestrictions? {
        return try {
            // An empty string makes Gson return null rather than throw.
            Gson().fromJson(
                jsonString,
                TrickplayRestrictions::class.java
            )
        } catch (exception: Exception) {
            Log.e("FFRestrictionsParser", "TrickplayRestrictions parse Exception")
            null
        }
    }
}
