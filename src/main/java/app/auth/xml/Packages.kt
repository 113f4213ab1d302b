/*
 * Selects locale-matching text and marks current service plans and packages with the label rule
 * whose id is "current".
 */
package app.auth.xml

import app.language.asLocale
import app.norvator.tv.norvator.model.asset.AssetLabelsRules
import app.norvator.tv.norvator.model.packages.PackagesModel
import app.norvator.tv.norvator.model.packages.ServicePlan
import app.norvator.tv.norvator.model.packages.TextWithLangField

// Matches items by their locale language, falling back to the first item
fun List<TextWithLangField>.firstForLanguage(lang: String) =
        firstOrNull { item -> item.lang?.asLocale()?.language == lang.asLocale().language } ?: firstOrNull()

/**
 * Mutates each plan in place and returns the same list; a plan whose current is false or null has
 * its tag cleared, and if no rule has id "current" every tag becomes null.
 */
fun List<ServicePlan>.tagCurrentServicePlans(assetLabelsRules: AssetLabelsRules): List<ServicePlan> {
    val currentTag = assetLabelsRules.labels.firstOrNull { it.id == "current" }
    forEach { it.tag = if (it.current == true) currentTag else null }
    return this
}

/**
 * Same tagging rule as for service plans, read from packageData.current.
 */
fun List<PackagesModel>.tagCurrentPackages(assetLabelsRules: AssetLabelsRules): List<PackagesModel> {
    val currentTag = assetLabelsRules.labels.firstOrNull { it.id == "current" }
    forEach { it.tag = if (it.packageData.current == true) currentTag else null }
    return this
}
