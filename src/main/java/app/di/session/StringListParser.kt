/*
 * Parses a JSON array text into a list of its string elements.
 */
package app.di.session

import org.json.JSONArray

internal object StringListParser : (String) -> List<String> {
    override fun invoke(source: String): List<String> {
        val json = JSONArray(source)
        return List(json.length()) { json.getString(it) }
    }
}
