/*
 * Declares lookup of text by translation key with format arguments, in blocking and suspending
 * forms. Variants add an error code, take the arguments as vararg, array or list, or accept a
 * fallback supplier. The two default methods are built on the abstract ones, so implementers write
 * only the rest.
 */
package app.di3

interface TranslationService {
    /**
     * otherwise is a lambda, so the fallback text is built only if the implementation calls it.
     */
    fun translateOrElse(translationKey: String, formatArgs: Array<out Any?>, otherwise: () -> String): String
    suspend fun translateOrElseAsync(translationKey: String, formatArgs: Array<out Any?>, otherwise: () -> String): String
    fun translate(translationKey: String, vararg formatArgs: Any?): String?
    suspend fun translateAsync(translationKey: String, formatArgs: List<Any?>): String?
    fun translateWithErrorCode(translationKey: String, errorCode: String, formatArgs: List<Any?>): String?
    suspend fun translateWithErrorCodeAsync(
        translationKey: String, errorCode: String, formatArgs: List<Any?>
    ): String?

    fun translateWithErrorCodeArgs(
        translationKey: String, errorCode: String, vararg formatArgs: Any
    ): String?

    fun translateWithErrorCodeOrElse(
        translationKey: String, errorCode: String, formatArgs: Array<out Any?>,
        otherwise: () -> String
    ): String?

    fun translateWithArgList(translationKey: String, formatArgs: List<Any?>): String?
    suspend fun translateArrayAsync(translationKey: String, vararg formatArgs: Any?): String?
    suspend fun translateKeyAsync(string: String): String

    fun translateFormatted(translationKey: String, vararg formatArgs: Any?): String
    fun translateToCharSequence(translationKey: String, vararg formatArgs: Any?): CharSequence?

    /** The key's text, with no format arguments. */
    suspend fun translateArrayAsync(translationKey: String): String? = translateArrayAsync(translationKey, *emptyArray<Any?>())

    /** The key's text, followed by the error code where there is one. */
    fun translateWithCode(translationKey: String?, errorCode: String?): String? = translationKey?.let {
        // A null key returns null with no lookup; a code selects translateWithErrorCode with an
        // empty argument list, and without one translate is called with no arguments.
        if (errorCode != null) translateWithErrorCode(it, errorCode, emptyList()) else translate(it)
    }
}
