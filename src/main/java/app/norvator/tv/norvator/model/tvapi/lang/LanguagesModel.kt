package app.norvator.tv.norvator.model.tvapi.lang

import java.io.Serializable

/** The chosen app language (display name and flag) and all languages offered. */
data class LanguagesModel(
    val chosenLanguage: String? = null,
    val chosenLanguageCountryFlagUrl: String? = null,
    val availableLanguages: List<LanguageItem> = emptyList()
) : Serializable

data class LanguageItem(
    val code: String,
    val name: String,
    val isChosen: Boolean,
    val countryFlagUrl: String?
) : Serializable
