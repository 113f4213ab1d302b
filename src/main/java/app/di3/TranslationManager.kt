/*
 * Turns translation keys into display text. The blocking entry points wrap the suspend ones in
 * runBlocking, and those move onto Dispatchers.IO and meet in translateAndProcess. That method
 * looks up the key in the store's map, inserts any format arguments, resolves bracketed
 * placeholders from preferences and feature config, runs the BB code processor and passes the
 * result to fromHtml2. The show-keys flag is read once when the object is built, and while it is
 * set each call returns the raw key. The error-code variants hand the translated text to
 * appendToErrorCode.
 */
package app.di3

import app.config.FeatureConfig
import app.language.asLocale
import app.prefs2.UserPreferences
import app.norvator.tv.norvator.model.extensions.appendToErrorCode
import app.norvator.tv.norvator.model.tvapi.insertArgs
import app.norvator.tv.norvator.model.tvapi.translate
import app.translations.TranslationsStore
import app.util2.DateTimeUtils.fromHtml2
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.kefirsf.bb.TextProcessor

class TranslationManager(private val translations: TranslationsStore, private val sharedPreferencesHelper: UserPreferences,
                         private val flavorConstantsKt: FeatureConfig,
                         private val processor: TextProcessor) : TranslationService {

    /**
     * Captured at construction, so later preference changes do not affect an existing instance.
     */
    private val shouldShowTranslationKeys: Boolean = sharedPreferencesHelper.isShowTranslationKeys()

    companion object {
        // Matches one bracketed word made of letters, digits or underscores, such as "[LANG]" in
        // "Hi [LANG]"; "[a b]" does not match.
        private val knownPlaceholdersRegex = "\\[\\w+\\]".toRegex()
        // Removes every bracket, so "[CITY]" becomes "CITY", the key used in the preferences
        // variables map.
        private val removeBracketsRegex = "\\[|\\]".toRegex()

        private const val LANGUAGE_VARIABLE = "[LANG]"
        private const val LANGUAGE_2_VARIABLE = "[LANG2]"
        private const val BRANDKEY = "[BRANDKEY]"
        private const val RESELLERID = "[RESELLERID]"
    }

    private fun applyBbCode(text: String): String = processor.process(text)

    private fun loadTranslations(): Map<String, String> {
        return translations.getTranslations()
    }

    /**
     * Blocks the calling thread until the IO-dispatched translation finishes.
     */
    override fun translate(translationKey: String, vararg formatArgs: Any?): String = runBlocking {
        translateArrayAsync(translationKey, *formatArgs)
    }

    override suspend fun translateArrayAsync(translationKey: String, vararg formatArgs: Any?): String = withContext(Dispatchers.IO) {
        translateAndProcess(translationKey, formatArgs).toString()
    }

    override suspend fun translateAsync(translationKey: String, formatArgs: List<Any?>): String =
        translateArrayAsync(translationKey, *formatArgs.toTypedArray())


    override fun translateFormatted(translationKey: String, vararg formatArgs: Any?): String = runBlocking {
        // An empty store returns the key itself, and any format arguments are ignored.
        return@runBlocking if (loadTranslations().isEmpty()) {
            translationKey
        } else {
            translateArrayAsync(translationKey, *formatArgs)
        }
    }

    override fun translateOrElse(translationKey: String, formatArgs: Array<out Any?>, otherwise: () -> String): String {
        return runBlocking {
            translateOrElseAsync(translationKey, formatArgs, otherwise = otherwise)
        }
    }

    override suspend fun translateOrElseAsync(translationKey: String, formatArgs: Array<out Any?>, otherwise: () -> String): String {
        return withContext(Dispatchers.IO) {
            (if (shouldShowTranslationKeys) translationKey ?: "" else translationKey?.takeIf { it.isNotBlank() }?.let {
                translate(it, *formatArgs)
            }) ?: otherwise()
        }
    }

    override fun translateWithErrorCode(translationKey: String, errorCode: String, formatArgs: List<Any?>): String = runBlocking {
        translateAsync(translationKey, formatArgs).appendToErrorCode(errorCode)
    }

    override fun translateWithErrorCodeArgs(translationKey: String, errorCode: String, vararg formatArgs: Any): String {
        // The array is spread so each value is a separate format argument
        return translate(translationKey, *formatArgs).appendToErrorCode(errorCode)
    }

    override fun translateWithArgList(translationKey: String, formatArgs: List<Any?>): String = runBlocking {
        translateAsync(translationKey, formatArgs)
    }

    override suspend fun translateWithErrorCodeAsync(translationKey: String, errorCode: String, formatArgs: List<Any?>): String {
        return translateAsync(translationKey, formatArgs).appendToErrorCode(errorCode)
    }

    override fun translateWithErrorCodeOrElse(translationKey: String, errorCode: String, formatArgs: Array<out Any?>, otherwise: () -> String): String {
        // The array is passed through so each value reaches the key as a separate format argument.
        return translateOrElse(translationKey, formatArgs, otherwise).appendToErrorCode(errorCode)
    }

    override fun translateToCharSequence(translationKey: String, vararg formatArgs: Any?): CharSequence = runBlocking {
        formatAsCharSequence(translationKey, formatArgs)
    }

    /**
     * Returns the CharSequence itself rather than calling toString, so whatever fromHtml2 produces
     * reaches the caller as is.
     */
    private suspend fun formatAsCharSequence(translationKey: String, formatArgs: Array<out Any?>): CharSequence {
        return withContext(Dispatchers.IO) {
            translateAndProcess(translationKey, formatArgs)
        }
    }

    private suspend fun translateAndProcess(translationKey: String, formatArgs: Array<out Any?>): CharSequence {
        return withContext(Dispatchers.IO) {
            // Format arguments are not inserted in this branch.
            if (shouldShowTranslationKeys)
                translationKey
            else
                translationKey
                    .translate(loadTranslations())
                    .let { if (formatArgs.isNotEmpty()) it.insertArgs(*formatArgs) else it }
                    .let { translateKeyAsync(it) }
                    .let { fromHtml2(applyBbCode(it)) }
        }
    }

    override suspend fun translateKeyAsync(text: String): String {
        // process LANG_VARIABLE place holder here, regex will find only [A-Za-z0-9_]+
        val knownPlaceholders = knownPlaceholdersRegex.findAll(text).toList()
        if (knownPlaceholders.isEmpty()) {
            return text
        }
        var result = text
        val variables: Map<String, String> = sharedPreferencesHelper.getVariables()
        // String.replace swaps every occurrence, so in "[LANG]/[LANG]" the first match handles
        // both and the second match finds nothing left to replace.
        for (knownPlaceholder in knownPlaceholders) {
            // The replacement value is not rescanned by this loop, but resolveVariable already
            // resolved placeholders inside it.
            result = result.replace(knownPlaceholder.value, resolveVariable(variables, knownPlaceholder.value))
        }
        return result
    }

    // Unknown placeholders are returned unchanged
    private suspend fun resolveVariable(variables: Map<String, String>, variableName: String): String {
        // The locale is computed on every call, even for names that do not use it.
        val deviceLocale: Locale = sharedPreferencesHelper.getLanguageCode().asLocale()
        if (variableName == BRANDKEY) {
            return flavorConstantsKt.batchLiveApiKey
        }
        if (variableName == RESELLERID) {
            return sharedPreferencesHelper.getResellerId().orEmpty()
        }
        if (variableName == LANGUAGE_VARIABLE) {
            // For a locale of en_US this returns "en_US", while LANG2 gives only "en".
            return deviceLocale.toString()
        }
        if (variableName == LANGUAGE_2_VARIABLE) {
            return deviceLocale.language
        }

        // For "[CITY]" with no "CITY" entry, the placeholder comes back unchanged as "[CITY]".
        val value = variables[stripBrackets(variableName)] ?: return variableName

        // The stored value is scanned again, so a variable may refer to other placeholders, which
        // are resolved in turn.
        return translateKeyAsync(value) ?: variableName
    }

    private fun stripBrackets(it: String) = it.replace(removeBracketsRegex, "")
}
