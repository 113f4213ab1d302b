/*
 * Stores a Regex in JSON as its pattern string and rebuilds it from that string, writing null as
 * JSON null.
 */
package s

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

object RegexTypeAdapter : TypeAdapter<Regex>() {

    override fun read(reader: JsonReader) = Regex(reader.nextString())
    override fun write(writer: JsonWriter, value: Regex?) {
        if (value == null) writer.nullValue() else writer.value(value.pattern)
    }
}
