package translations

import app.di3.TranslationService

/** The translation service under the name this package uses. */
typealias Translator = TranslationService
