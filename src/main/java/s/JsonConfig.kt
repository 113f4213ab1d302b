/*
 * Builds a Gson that handles Regex values through RegexTypeAdapter, and a JsonMerger that replaces
 * arrays whole but merges objects field by field.
 */
package s

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.savvasdalkitsis.jsonmerger.JsonMerger

class JsonConfig {

    fun createGson(): Gson {
        return GsonBuilder()
            .registerTypeAdapter(Regex::class.java, RegexTypeAdapter)
            .create()
    }

    fun createMerger(): JsonMerger = JsonMerger(
        JsonMerger.ArrayMergeMode.REPLACE_ARRAY,
        JsonMerger.ObjectMergeMode.MERGE_OBJECT
    )
}
