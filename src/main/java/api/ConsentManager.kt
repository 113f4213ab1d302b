/*
 * Keeps the latest merged provision model in a state flow and answers consent questions from it,
 * combining its consent options with settings fetched from the settings repository. Choices are
 * written back by posting a JSON object that maps setting names to booleans. Suspending readers
 * wait until updateMergedProvision has supplied a model; that call also runs every registered
 * callback. Session provision calls pass straight through to the provision repository.
 */
package api

import androidx.core.app.NotificationManagerCompat
import app.prefs2.UserPreferences
import app.norvator.tv.norvator.model.tvapi.provision.Consent
import app.norvator.tv.norvator.model.tvapi.provision.ConsentData
import app.norvator.tv.norvator.model.tvapi.provision.ConsentOption
import app.norvator.tv.norvator.model.tvapi.provision.ConsentProperties
import app.norvator.tv.norvator.model.tvapi.response.MergedProvisionModel
import com.google.gson.JsonObject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.mapNotNull
import mapping.ConsentDataMapper
import s0.SettingsRepository

class ConsentManager(
    private val sharedPrefs: UserPreferences,
    private val notificationManager: NotificationManagerCompat,
    private val settingsManager: SettingsRepository,
    private val sessionProvisionProvider: ProvisionRepository
) {
    /**
     * Starts null, so getMergedProvisionModel returns null until the first updateMergedProvision
     * call.
     */
    private val _mergedProvisionModel = MutableStateFlow<MergedProvisionModel?>(null)
    // Only emits once a provision model has been set
    private val mergedProvisionModel = _mergedProvisionModel.mapNotNull { it }
    /**
     * Callbacks are never removed, and one added twice runs twice on each update.
     */
    private val callbacks = mutableListOf<Runnable>()

    private suspend fun loadConsentAndSettings(): Pair<ConsentProperties?, JsonObject?> {
        // Waits for a model first, then fetches settings; consent may still be null, and settings
        // may be null.
        return mergedProvisionModel.first().consent to fetchSettings()
    }

    fun resetSessionProvision() {
        sessionProvisionProvider.cache = null
    }

    suspend fun getConsentData(): ConsentData? {
        return ConsentDataMapper().map(loadConsentAndSettings())
    }

    suspend fun saveSetting(settingId: String, allow: Boolean): JsonObject? {
        val settingsToSave = JsonObject()
        // Builds a single-key object, e.g. {"ads": true} for settingId "ads".
        settingsToSave.addProperty(settingId, allow)
        return settingsManager.postSettings(settingsToSave)
    }

    /** Sets @param isAllowed to all optIn options and their settings */
    suspend fun setAllOptIns(isAllowed: Boolean) {
        // Applies to every opt-in option that has a setting, whether or not the user already
        // answered it.
        getOptInOptions().saveOptionSettings(isAllowed)
    }

    /** Saves the current consent choices as settings. */
    suspend fun syncConsentSettings() {
        getConsentData()?.options?.let { options ->
            val settingsToSave = JsonObject()
            options.filter { it.setting != null }.forEach { o ->
                settingsToSave.addProperty(
                    o.setting,
                    if (o.id == "messaging") notificationManager.areNotificationsEnabled() else o.isAllowed
                )
            }
            // The post still happens when no option has a setting, sending an empty object.
            settingsManager.postSettings(settingsToSave)
        }
    }

    suspend fun rejectPendingOptIns() {
        // Only opt-ins with no key in the fetched settings become false; answered ones stay as
        // they are.
        computePendingOptIns().saveOptionSettings(false)
    }

    suspend fun getConsentById(consentId: String): Consent? {
        return getConsentData()?.options?.firstOrNull { it.id == consentId }
    }

    fun getSessionProvision() = sessionProvisionProvider.cache

    fun getMergedProvisionModel() = _mergedProvisionModel.value

    suspend fun fetchProvision() = sessionProvisionProvider.getOrFetchProvision()

    /**
     * The cached JSON is preferred; the network fetch runs only when the cache yields null.
     */
    suspend fun getSessionJson() = sessionProvisionProvider.getCacheAsJson() ?: fetchSessionJson()

    private suspend fun fetchSessionJson() = sessionProvisionProvider.fetchProvisionJson()

    suspend fun fetchSettings(): JsonObject? {
        return settingsManager.fetchSettings()
    }

    private suspend fun getOptInOptions(): List<ConsentOption> {
        // Returns an empty list when consent or its options are null.
        return mergedProvisionModel.first().consent?.options?.filter { it.setting != null && it.optIn }.orEmpty()
    }

    fun addCallback(onProvisionChanged: Runnable) {
        callbacks.add(onProvisionChanged)
    }

    fun updateMergedProvision(provisionModel: MergedProvisionModel) {
        _mergedProvisionModel.value = provisionModel
        // Callbacks run synchronously after the value is set, so they can read the new model.
        notifyCallbacks()
    }

    private suspend fun computePendingOptIns() = UnansweredOptInFilter(loadConsentAndSettings())

    /** Saves the given flag for every setting of these options. */
    private suspend fun List<ConsentOption>.saveOptionSettings(isAllowed: Boolean) {
        val settingNames = mapNotNull { it.setting }
        // Skips the post entirely when none of the options has a setting.
        if (settingNames.isNotEmpty()) {
            val settingsToSave = JsonObject()
            settingNames.forEach { settingsToSave.addProperty(it, isAllowed) }
            settingsManager.postSettings(settingsToSave)
        }
    }

    private fun notifyCallbacks() = callbacks.forEach(Runnable::run)

    suspend fun needsConsentPrompt(): Boolean {
        val consent = mergedProvisionModel.first().consent
        // The prompt shows only when all three conditions hold: at least one option exists, the
        // flow is enabled, and it was not dismissed.
        return consent?.options.orEmpty().isNotEmpty() &&
             sharedPrefs.isConsentFlowEnabled() &&
             !sharedPrefs.isConsentDismissed()
    }

    /** Picks the optIn options that have no setting present yet (neither allowed nor not allowed). */
    private object UnansweredOptInFilter : (Pair<ConsentProperties?, JsonObject?>) -> List<ConsentOption> {
        override fun invoke(pair: Pair<ConsentProperties?, JsonObject?>): List<ConsentOption> {
            return pair.first?.let { first ->
                first.options.filter { consentOption ->
                    consentOption.optIn && pair.second?.get(consentOption.setting) == null
                }
            }.orEmpty()
        }
    }

    companion object
}
