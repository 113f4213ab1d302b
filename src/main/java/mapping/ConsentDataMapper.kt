/*
 * Builds ConsentData from consent properties and a JSON object of stored settings, and returns
 * null when the properties are absent.
 */
package mapping

import app.norvator.tv.norvator.model.tvapi.provision.Consent
import app.norvator.tv.norvator.model.tvapi.provision.ConsentData
import app.norvator.tv.norvator.model.tvapi.provision.ConsentProperties
import app.util2.Mapper2
import com.google.gson.JsonObject

class ConsentDataMapper : Mapper2<Pair<ConsentProperties?, JsonObject?>, ConsentData?> {

    /**
     * For example, an opt-in option whose setting key is missing from the JSON, or whose JSON
     * object is null, is marked not granted.
     */
    override fun map(obj: Pair<ConsentProperties?, JsonObject?>): ConsentData? {
        val properties = obj.first ?: return null
        // Options that are not opt-in are always granted; opt-in ones read their stored setting.
        return ConsentData(properties.label, properties.textLabel, properties.options.map { option ->
            Consent(option, !option.optIn || obj.second?.get(option.setting)?.asBoolean ?: false)
        })
    }
}
