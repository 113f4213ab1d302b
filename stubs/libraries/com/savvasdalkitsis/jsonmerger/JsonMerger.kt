// Stand-in for the JSON merger library (com.savvasdalkitsis:json-merger), which the registry does
// not serve: the members that the app calls, written from its callers, merging for real.
package com.savvasdalkitsis.jsonmerger

import org.json.JSONArray
import org.json.JSONObject

class JsonMerger(
    private val arrayMergeMode: ArrayMergeMode = ArrayMergeMode.REPLACE_ARRAY,
    private val objectMergeMode: ObjectMergeMode = ObjectMergeMode.MERGE_OBJECT,
) {
    enum class ArrayMergeMode { REPLACE_ARRAY, MERGE_ARRAY }

    enum class ObjectMergeMode { REPLACE_OBJECT, MERGE_OBJECT }

    /** A new object with every key of [baseJson], overridden or merged by those of [newJson]. */
    fun merge(baseJson: JSONObject, newJson: JSONObject): JSONObject {
        val result = JSONObject(baseJson.toString())
        for (key in newJson.keys()) {
            val base = result.opt(key)
            val value = newJson.get(key)
            result.put(
                key,
                when {
                    base is JSONObject && value is JSONObject && objectMergeMode == ObjectMergeMode.MERGE_OBJECT ->
                        merge(base, value)
                    base is JSONArray && value is JSONArray && arrayMergeMode == ArrayMergeMode.MERGE_ARRAY ->
                        JSONArray().also { merged ->
                            for (i in 0 until base.length()) merged.put(base.get(i))
                            for (i in 0 until value.length()) merged.put(value.get(i))
                        }
                    else -> value
                }
            )
        }
        return result
    }
}
