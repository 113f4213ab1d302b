package s

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.savvasdalkitsis.jsonmerger.a_2

class JsonConfig {

    fun createGson(): Gson {
        // Registered so that Regex values are read from and written as their pattern string.
        return GsonBuilder()
            .registerTypeAdapter(Regex::class.java, RegexTypeAdapter)
            .create()
    }

    fun createMerger(): a_2 = a_2(
        a_2.a_3.REPLACE_ARRAY,
        a_2.b_2.MERGE_OBJECT
    )
}
