/*
 * Supplies two lookup tables for language handling: a map from alternative three-letter language
 * codes to the codes used for lookups, built once and then served from MemoryCache under a fixed
 * key, and a fixed map from language_COUNTRY tags to display names written in each language's own
 * script.
 */
package app.language

import app.util2.MemoryCache

object LanguageCodes {

    private const val LANGUAGE_CODES_CACHE_KEY = "language_codes_cache_key"

    /**
     * Maps alternative three-letter language codes to the ones used for lookups; kept in the memory cache.
     */
    @Suppress("UNCHECKED_CAST")
    fun getLanguageCodesMap(): HashMap<String, String> {
        // Calls after the first return the cached instance, so every caller shares one mutable
        // map; the unchecked cast relies on this key holding the map stored below.
        if (MemoryCache.contains(LANGUAGE_CODES_CACHE_KEY)) {
            return MemoryCache.get<Any>(LANGUAGE_CODES_CACHE_KEY) as HashMap<String, String>
        }

        // When a key repeats, hashMapOf keeps the last pair; each repeated key here has the same
        // value, so the map holds one entry per key.
        val result = hashMapOf(
            "alb" to "sqi",
            "arm" to "hye",
            "baq" to "eus",
            "tib" to "bod",
            "bur" to "mya",
            "cze" to "ces",
            "chi" to "zho",
            "wel" to "cym",
            "ger" to "deu",
            "get" to "deu",
            "dut" to "nld",
            "gre" to "ell",
            "baq" to "eus",
            "per" to "fas",
            "fre" to "fra",
            "ice" to "isl",
            "geo" to "kat",
            "mac" to "mkd",
            "may" to "msa",
            "rum" to "ron",
            "slo" to "slk",
            "geo" to "kat"
        )
        MemoryCache.put2(LANGUAGE_CODES_CACHE_KEY, result)
        return result
    }

    /**
     * Builds a new map on each call rather than using the cache; a tag missing here falls back to
     * the raw tag in callers.
     */
    fun getLanguageNames(): Map<String, String> = mapOf(
        "en_US" to "English",
        "vi_VN" to "Tiếng Việt",
        "cs_CZ" to "Čeština",
        "de_AT" to "Deutsch",
        "de_DE" to "Deutsch",
        "fr_BE" to "Français",
        "nl_BE" to "Vlaams",
        "nl_NL" to "Nederlands",
        "sk_SK" to "Slovenčina",
        "nb_NO" to "Norsk",
        "ro_RO" to "Română",
        "hu_HU" to "Magyar",
        "my_MM" to "မြန်မာ"
    )
}
