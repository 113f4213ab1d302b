/*
 * Core preference keys, each namespaced with a "core" prefix.
 */
package app.prefs

import java.util.Locale

@Suppress("EnumEntryName")
enum class CorePreferenceKey: PreferenceKey {
    HARDWARE_ID,
    LOG_LEVEL;

    /**
     * LOG_LEVEL becomes core_log_level. Locale.ROOT keeps this the same on every device locale.
     */
    override val key: String get() = "${"core"}_${name.lowercase(Locale.ROOT)}"
}
