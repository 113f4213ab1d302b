/*
 * Merges provision JSON with profile JSON, parses the result with Gson, and writes system,
 * language, branding, UI, message-queue and consent values into UserPreferences before returning a
 * model with the mapped UI structure. mergeAndMap compares hashes of the merged JSON and of the
 * settings plus saved language against the last applied pass, and rewrites preferences only when
 * one differs. applyProvision clears those hashes and reapplies system and branding with
 * saved-language preference ignored. Language selection emits the chosen locale on the shared
 * MutableStateFlow, and translation loading walks the available languages until one loads.
 */
package app.base2

import app.analytics.AnalyticsTracker
import android.content.res.Resources
import androidx.core.os.ConfigurationCompat
import app.norvator.tv.norvator.model.tvapi.AssetCuePoints
import app.norvator.tv.norvator.model.tvapi.UiStructure
import app.norvator.tv.norvator.model.tvapi.provision.BrandingProperties
import app.norvator.tv.norvator.model.tvapi.provision.LegacySystemParams
import app.norvator.tv.norvator.model.tvapi.provision.Provision
import app.norvator.tv.norvator.model.tvapi.provision.SystemPropertiesParams
import app.norvator.tv.norvator.model.tvapi.response.LanguageResponse
import app.norvator.tv.norvator.model.tvapi.response.MergedProvisionModel
import app.norvator.tv.norvator.model.tvapi.response.MergedProvisionResponse
import app.norvator.tv.norvator.model.tvapi.response.MessageQueueResponse
import app.norvator.tv.norvator.model.tvapi.response.SystemResponse
import app.norvator.tv.norvator.model.tvapi.response.UiStructureResponse
import app.norvator.tv.norvator.model.tvapi.response.WellKnownResponse
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.savvasdalkitsis.jsonmerger.JsonMerger
import app.config.FeatureConfig
import app.consent2.ConsentManager2
import app.ui.getD2GQualityList
import java.util.Locale
import kotlinx.coroutines.flow.MutableStateFlow
import app.di3.TranslationService
import app.language.asLocale
import app.language.ISO3LanguageOrNull
import mapping.ConsentDataMapper
import app.messagequeue.NotificationSocket
import org.json.JSONObject
import app.prefs2.UserPreferences
import app.components.parseVariants
import app.translations.TranslationsLoader
import app.userlabel.UserLabelMapper

/**
 * mutableAppLocale is written only through setAppLocale, which also persists the code, so the flow
 * and the saved language code change together.
 */
class ProvisionRepository(
    private val sharedPrefs: UserPreferences,
    private val messageQueue: NotificationSocket,
    private val gson: Gson,
    private val jsonMerger: JsonMerger,
    private val translationsUseCase: TranslationsLoader,
    private val translator: TranslationService,
    private val appsFlyerManager: AnalyticsTracker,
    private val flavorConstants: FeatureConfig,
    private val mutableAppLocale: MutableStateFlow<Locale>,
) {

    companion object {
        /**
         * Key looked up in the branding label variables to get the terms-and-conditions URL.
         */
        private const val TNC_URL = "TNC_URL"
    }

    /**
     * Both hashes start at 0 and return to 0 in resetHashes; a mergeAndMap pass whose hashes
     * differ from these reapplies everything.
     */
    private var lastMergedJsonHash: Int = 0
    private var lastSettingsJsonHash: Int = 0

    /**
     * The anonymized flag is the inverse of the stored analytics permission: tracking allowed
     * means not anonymized.
     */
    private fun updateTrackingConsent() {
        appsFlyerManager.setUserAnonymized(sharedPrefs.isAnalyticsTrackingAllowed().not())
    }

    /**
     * Clearing makes the next mergeAndMap apply its input even if the JSON and settings match the
     * previous pass.
     */
    private fun resetHashes() {
        lastMergedJsonHash = 0
        lastSettingsJsonHash = 0
    }

    /**
     * Returns early when the translations for this language and URL template are already current.
     * Otherwise it loads them: on success the locale is switched, and on null the next language
     * from the shared iterator is tried. Because the iterator is shared through the recursion,
     * each entry is tried at most once, and the locale stays unchanged when every entry fails.
     */
    private suspend fun loadTranslationsForLanguage(
        language: String,
        translationsUrlTemplate: String?,
        languages: Iterator<String>,
    ) {
        if (translationsUseCase.isUpToDate(language, translationsUrlTemplate)) return

        val trans = translationsUseCase.loadTranslations(language)
        if (trans != null) {
            setAppLocale(language)
        } else if (languages.hasNext()) {
            loadTranslationsForLanguage(languages.next(), translationsUrlTemplate, languages)
        }
    }

    /**
     * Preference order: the saved code matched on language and country (unless
     * ignoreSavedLanguage), then the device language and country, then the device language alone,
     * then the last listed language. For example, with available fr_FR and en_GB and a device
     * locale of fr_CA, the third step returns fr_FR. A match is returned via Locale.toString, but
     * the fallback returns the raw string. The list must be non-empty, because last() throws on an
     * empty list.
     */
    private fun pickLanguage(languages: List<String>, ignoreSavedLanguage: Boolean): String {
        val allAvailable = languages.map { it.asLocale() }
        // A blank saved code is treated like no saved code, so it is skipped.
        val langCode = sharedPrefs.getLanguageCode()?.takeIf { it.isNotBlank() }
        val savedLangCode = langCode?.asLocale()
        val deviceLocale = getDeviceLocale()

        var match: Locale?

        if (!ignoreSavedLanguage && savedLangCode != null) {
            match = allAvailable.findLocale(
                savedLangCode.language,
                savedLangCode.country
            )
            if (match != null) return match.toString()
        }

        match = allAvailable.findLocale(deviceLocale.language, deviceLocale.country)
        if (match != null) return match.toString()

        match = allAvailable.findLocale(deviceLocale.language, null)
        if (match != null) return match.toString()

        return languages.last()
    }

    /**
     * Uses the first locale of the system configuration, falling back to Locale.getDefault() when
     * that list is empty.
     */
    private fun getDeviceLocale(): Locale {
        return ConfigurationCompat.getLocales(Resources.getSystem().configuration).let {
            if (it.size() < 1) null else it.get(0)
        } ?: Locale.getDefault()
    }

    /**
     * Codes that convert to an ISO3 form are replaced by it, and others are kept as given.
     * distinct() then keeps the first of any repeated codes, preserving their order.
     */
    private fun List<String>.normalizeLanguages(): List<String> {
        return map { it.ISO3LanguageOrNull() ?: it }.distinct()
    }

    /**
     * A new mapper is built on every call, so the current translator and flavor config are always
     * used.
     */
    private fun mapUiStructure(
        mergedProvisionResponse: MergedProvisionResponse,
    ): UiStructure {
        return UiStructureMapper(translator, flavorConstants)
            .map(mergedProvisionResponse.ui)
    }

    /**
     * Skips work only when the saved code equals the full string and the flow's current locale
     * already has the same language. Otherwise it persists the code before emitting, so collectors
     * that read preferences see the new code.
     */
    private suspend fun setAppLocale(language: String) {
        val locale = language.asLocale()

        if (sharedPrefs.getLanguageCode() == language && mutableAppLocale.value.language == locale.language) return

        sharedPrefs.saveLanguageCode(language)
        mutableAppLocale.emit(locale)
    }

    /**
     * The saved code and the previous translations URL are read before the URL is overwritten, so
     * the up-to-date check compares against the old URL. When called from applySystem,
     * selectLanguage has already run, so the saved code is the one just picked.
     */
    private suspend fun applyLanguageSettings(languageResponse: LanguageResponse) {
        val savedLanguageCode = sharedPrefs.getLanguageCode()
        val currentTranslationsUrl = sharedPrefs.getTranslationsUrl()
        sharedPrefs.setTranslationsUrl(languageResponse.url)
        sharedPrefs.setCountryFlagsBaseUrl(languageResponse.countryFlagsBaseUrl)
        sharedPrefs.setPreferredAudioLanguages(languageResponse.preferredAudio.orEmpty().normalizeLanguages())
        loadTranslationsForLanguage(
            savedLanguageCode, currentTranslationsUrl,
            languageResponse.available.iterator()
        )
    }

    /**
     * A null response stores empty label variables and links and a null terms URL, clearing values
     * from earlier passes.
     */
    private fun applyBranding(response: BrandingProperties?) {
        val links = response?.operatorWebLinks.orEmpty()
        val properties = response?.labelVariables.orEmpty()

        sharedPrefs.setLabelVariables(properties)
        sharedPrefs.setOperatorWebLinks(links)
        sharedPrefs.setTermsAndConditionsUrl(response?.labelVariables?.get(TNC_URL))
    }

    /**
     * The available list is stored even when null (as empty). A null list then returns without
     * changing the locale, so pickLanguage never sees null.
     */
    private suspend fun selectLanguage(languages: List<String>?, ignoreSaved: Boolean) {
        val safeLanguages = languages ?: emptyList()
        sharedPrefs.setAvailableLanguages(safeLanguages)
        val selectedLanguage = languages
            ?.let { pickLanguage(it, ignoreSaved) }
            ?: return
        setAppLocale(selectedLanguage)
    }

    /**
     * A missing or non-numeric min version becomes 0, a missing error interval becomes 0, and a
     * missing PG level becomes 1.
     */
    private fun applyLegacyParams(legacyParams: LegacySystemParams) {
        sharedPrefs.setSupportedPvrVariants(parseVariants(legacyParams.supportedPvrVariants))
        sharedPrefs.setMinVersion(legacyParams.minVersion?.toIntOrNull() ?: 0)
        sharedPrefs.setCallCenterNumber(legacyParams.callCenterNumber)
        sharedPrefs.setErrorInterval(legacyParams.errorInterval ?: 0)
        sharedPrefs.setPgDefaultLevel(legacyParams.pgDefaultLevel ?: 1)
    }

    /**
     * Both flags default to false when the section is absent. The socket URL is only set when
     * present, so an earlier URL is kept otherwise.
     */
    private fun applyMessageQueue(messageQueue: MessageQueueResponse?) {
        this.messageQueue.setPaused(messageQueue?.noRetransmission ?: false)
        this.messageQueue.setActive(messageQueue?.noBuffering ?: false)
        messageQueue?.webSocket?.let { this.messageQueue.setUrl(it) }
    }

    /**
     * Missing values fall back to defaults: QoS ping interval -1, cue points 30/30/15/15 for
     * vod/catchup/pvr/epg, cache validity 0, and the built-in D2G quality list.
     */
    private fun applySystemParams(systemParams: SystemPropertiesParams?) {
        applyTelrofenParams(systemParams)
        sharedPrefs.setMembersEnabled(systemParams?.areMembersEnabled ?: false)
        sharedPrefs.setDeviceIntegrityCheck(systemParams?.deviceIntegrityCheck ?: false)

        sharedPrefs.setCsatBaseUrl(systemParams?.csatBaseUrl)
        sharedPrefs.setQosPingInterval(systemParams?.qosPingInterval ?: -1)
        val cuePoints = AssetCuePoints(
            vod = systemParams?.vodCuePoint ?: 30,
            catchup = systemParams?.catchupCuePoint ?: 30,
            pvr = systemParams?.pvrCuePoint ?: 15,
            epg = systemParams?.epgCuePoint ?: 15
        )
        sharedPrefs.setAssetCuePoints(cuePoints)
        sharedPrefs.setCacheValiditySeconds(systemParams?.cacheValiditySeconds ?: 0)
        sharedPrefs.setD2gBitrates(systemParams?.d2gBitrates ?: getD2GQualityList())
        sharedPrefs.setStrictFfwdEnabled(systemParams?.strictFFWDEnabled ?: false)
        sharedPrefs.setMarkerUpdateInterval(systemParams?.markerUpdateInterval)
    }

    private fun applyTelrofenParams(systemParams: SystemPropertiesParams?) {
        sharedPrefs.setTelrofenEnabled(systemParams?.telrofenEnabled ?: false)
        sharedPrefs.setTelrofenService(systemParams?.telrofenService)
        sharedPrefs.setTelrofenLogLevel(systemParams?.telrofenLogLevel ?: -1)
        sharedPrefs.setTelrofenDomainNames(systemParams?.telrofenDomainNames)
    }

    /**
     * Language selection runs first so that applyLanguageSettings loads translations for the newly
     * chosen code. isUpdate becomes pickLanguage's ignoreSavedLanguage.
     */
    private suspend fun applySystem(systemResponse: SystemResponse?, isUpdate: Boolean = false) {
        selectLanguage(systemResponse?.language?.available, isUpdate)
        applySystemParams(systemResponse?.parameters)
        applyMessageQueue(systemResponse?.messageQueue)
        systemResponse?.legacyParams?.let { applyLegacyParams(it) }
        systemResponse?.language?.let { applyLanguageSettings(it) }
    }

    /**
     * Missing fields fall back to fixed defaults such as "ondemand", and missing EPG day ranges
     * fall back to 0. Each raw user label is wrapped in a UserLabelMapper before being stored.
     */
    private fun applyUi(uiStructureResponse: UiStructureResponse?) {
        sharedPrefs.setDiscoveryPageName(uiStructureResponse?.discoveryPageName)
        sharedPrefs.setOnDemandComponentId(uiStructureResponse?.onDemandComponentId ?: "ondemand")
        applyWellKnown(uiStructureResponse?.wellKnown)
        sharedPrefs.setAssetLabels(uiStructureResponse?.assetLabels.orEmpty())
        val raw = uiStructureResponse?.userLabels.orEmpty()
        val mapped = raw.map { UserLabelMapper(it) }
        sharedPrefs.setUserLabels(mapped)
        sharedPrefs.setEpgFutureDays(uiStructureResponse?.epg?.futureDays ?: 0)
        sharedPrefs.setEpgPastDays(uiStructureResponse?.epg?.pastDays ?: 0)
        sharedPrefs.setUpsellOption(uiStructureResponse?.upsell?.option)
        sharedPrefs.setSimplifyLivePlayer(uiStructureResponse?.epg?.simplifyLivePlayer ?: false)
    }

    /**
     * Each collection or query name falls back to a fixed default when the section or field is
     * missing.
     */
    private fun applyWellKnown(wellKnown: WellKnownResponse?) {
        sharedPrefs.setRelatedCollection(wellKnown?.relatedCollection ?: "related")
        sharedPrefs.setEpisodesCollection(wellKnown?.episodesCollection ?: "episodes")
        sharedPrefs.setEpgCollection(wellKnown?.epgCollection ?: "epg")
        sharedPrefs.setSuggestionsQuery(wellKnown?.suggestionsQuery ?: "suggestions")
        sharedPrefs.setLivetvCollection(wellKnown?.livetvCollection ?: "livetv")
    }

    suspend fun mergeAndMap(
        provisionJson: JSONObject,
        profileJson: JSONObject,
        settings: JsonObject?,
    ): MergedProvisionModel {
        val mergedJson = jsonMerger.merge(provisionJson, profileJson)
        // The hash of the serialized merged JSON stands for its content, so equal hashes count as
        // unchanged input.
        val mergedJsonHash = mergedJson.toString().hashCode()
        // The saved language counts with the settings: one that the user's settings brought back
        // (SetLangWatcher) is applied with its translations.
        val settingsJsonHash = (settings?.toString()?.hashCode() ?: 0) + sharedPrefs.getLanguageCode().hashCode()

        // Parsing happens on every call, even when nothing is rewritten, because the model is
        // always returned.
        val mergedResponse = gson.fromJson(mergedJson.toString(), MergedProvisionResponse::class.java)
        // The parsed response is always returned, but stored settings are only rewritten when the
        // merged JSON, the settings or the saved language differ from the last applied pass.
        if (lastMergedJsonHash != mergedJsonHash || lastSettingsJsonHash != settingsJsonHash) {

            // The hashes are stored before anything is applied. If a later step throws, a retry
            // with the same input is skipped.
            lastMergedJsonHash = mergedJsonHash
            lastSettingsJsonHash = settingsJsonHash

            // System goes first (language, parameters, queue, translations), then branding and UI.
            // Consents are applied next, and the tracking flag is updated last so it reads the
            // analytics permission as it stands after consents are applied.
            applySystem(mergedResponse.system)
            applyBranding(mergedResponse.branding)
            applyUi(mergedResponse.ui)
            val consentResponse = mergedResponse.consent
            // The consent section is paired with the user settings. A null mapping result leaves
            // options null for ConsentManager2.
            val data = ConsentDataMapper().map(consentResponse to settings)
            val options = data?.options
            ConsentManager2(
                primaryParams = mergedResponse.system?.parameters,
                userConsents = options,
                prefs = sharedPrefs,
            ).applyConsents()
            updateTrackingConsent()
        }
        return mergedResponse.toModel(mapUiStructure(mergedResponse))
    }

    suspend fun applyProvision(provision: Provision) {
        // With the hashes cleared, the next mergeAndMap reapplies its input instead of treating it
        // as already applied.
        resetHashes()
        provision.system?.let { applySystem(it, isUpdate = true) } // forcing language selection
        provision.system?.language?.let { applyLanguageSettings(it) }
        applyBranding(provision.branding)
    }
}

/**
 * Returns the first locale whose language matches and, when a country is given, whose country
 * matches too. List order decides among several matches.
 */
private fun List<Locale>.findLocale(language: String, country: String?): Locale? {
    return firstOrNull { locale ->
        locale.language == language && (country == null || locale.country == country)
    }
}
