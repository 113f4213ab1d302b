/*
 * Wraps one boolean entry in SharedPreferences under the key from the given PreferenceKey. The
 * Any-typed overrides cast their arguments and delegate to the typed methods, so other argument
 * types throw ClassCastException.
 */
package app.prefs

import android.content.SharedPreferences

class BooleanPreference(preferenceKey: PreferenceKey, store: SharedPreferences) : BaseRepository(store) {

    private val key = preferenceKey.key

    override fun storeValue(store: Any, value: Any) {
        storeBoolean(store as SharedPreferences, value as Boolean)
    }

    override fun readBoolean(store: Any): Any = readBoolean(store as SharedPreferences)

    override fun removeValue(store: Any) {
        removeValue(store as SharedPreferences)
    }

    fun storeBoolean(store: SharedPreferences, value: Boolean) {
        // apply() updates the in-memory value at once and writes to disk in the background.
        store.edit().putBoolean(key, value).apply()
    }

    /**
     * A key that was never stored, or was removed, reads as false.
     */
    fun readBoolean(store: SharedPreferences): Boolean = store.getBoolean(key, false)

    fun removeValue(store: SharedPreferences) {
        store.edit().remove(key).apply()
    }

}
