/*
 * Exposes one Retrofit JsonUrlApi client for translation data.
 */
package app.di.prefs

import tvapi.JsonUrlApi

public interface TranslationApiSource {
    public val tvApiRestTranslation: JsonUrlApi
}
