/*
 * Translates a token through the view model's sharedPrefs and translator; a null token gives null,
 * and the second argument is ignored.
 */
package app.settings.ui

class TokenLoader(private val repository: ProfileViewModel) : suspend (String?, String) -> String? {
    override suspend operator fun invoke(token: String?, unit: String) = token?.let {
        repository.sharedPrefs.getTranslated(repository.translator, it)
    }
}
