package app.di3

/** The translation service under the name this package uses. */
typealias Translator = TranslationService
