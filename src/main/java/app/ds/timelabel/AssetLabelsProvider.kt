/*
 * Builds a stream of label rules from the stored label definitions, translation updates and
 * entitlements. A change in any one source rebuilds the whole rules object with freshly translated
 * labels and parsed colors. Null entitlements are filtered out, so nothing is emitted until the
 * first entitlement arrives.
 */
package app.ds.timelabel

import app.norvator.tv.norvator.model.asset.AssetLabel
import app.norvator.tv.norvator.model.asset.AssetLabelsRules
import app.norvator.tv.norvator.model.extensions.parseToColorInt
import app.controllers.MsqEntitlementsRepository
import app.di3.TranslationService
import app.prefs2.UserPreferences
import app.translations.StringFlowDelegate
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.CoroutineScope

class AssetLabelsProvider(
    private val translator: TranslationService,
    sharedPrefs: UserPreferences,
    newTranslationsEvent: StringFlowDelegate,
    entitlementsController: MsqEntitlementsRepository,
    scope: CoroutineScope
) {
    /**
     * The translation value itself is ignored; its emissions only trigger retranslating the stored
     * labels.
     */
    val assetLabelsRules: Flow<AssetLabelsRules> = combine(
        sharedPrefs.observe { getAssetLabels() },
        newTranslationsEvent,
        entitlementsController.entitlements.filterNotNull()
    ) { idList, _, entitlement ->
        val newLabelsList: List<AssetLabel> = idList.map {
            AssetLabel(
                label = translator.translateArrayAsync(it.label),
                backgroundColor = it.backgroundColor.parseToColorInt(),
                id = it.id
            )
        }
        AssetLabelsRules(newLabelsList, entitlement)
    }.shareIn(
        scope = scope,
        started = SharingStarted.Eagerly,
        replay = 1
    )
}
