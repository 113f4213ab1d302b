/*
 * Delegated property that stores a typed value as a string under key in a UserPreferences object's
 * shared preferences, converting through the two receiver lambdas.
 */
package app.prefs2

import androidx.core.content.edit
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class PreferenceProperty<T : Any>(
    private val key: String,
    private val defaultValue: T,
    private val toString: UserPreferences.(T) -> String,
    private val fromString: UserPreferences.(String) -> T?
) : ReadWriteProperty<UserPreferences, T> {

    override fun getValue(thisRef: UserPreferences, property: KProperty<*>): T {
        return thisRef.run {
            // A missing or blank string, or a null returned by fromString, falls back to
            // defaultValue.
            getSharedPreferences().getString(key, null)?.takeIf(String::isNotBlank)?.let {
                fromString.invoke(thisRef, it)
            } ?: defaultValue
        }
    }

    override fun setValue(thisRef: UserPreferences, property: KProperty<*>, value: T) {
        thisRef.run {
            // commit = true writes synchronously before returning.
            getSharedPreferences().edit(commit = true) {
                putString(key, toString.invoke(thisRef, value))
            }
        }
    }
}
