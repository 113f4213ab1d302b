package app.mobiledata

import androidx.lifecycle.ViewModel
import app.actions.AnalyticsTracker
import app.config.FeatureConfig
import app.di3.TranslationService
import app.prefs2.UserPreferences
import app.norvator.tv.norvator.ds.models.choose_option.OptionModel
import app.norvator.tv.norvator.model.settings.MobileDataUsageTypes
import app.norvator.tv.norvator.model.settings.RestrictionType
import app.ui.AppComponentHolder

/**
 * ViewModel for managing the configuration of video quality options and user preferences related to mobile data usage.
 *
 * @property flavorConstants The configuration object that contains app-specific settings like available video quality options.
 * @property sharedPrefs The user preferences containing settings such as the selected quality and Wi-Fi only preference.
 * @property translator A service for translating strings into the selected language of the app.
 */
open class MobileDataUsageViewModel(
    private val flavorConstants: FeatureConfig,
    private val sharedPrefs: UserPreferences,
    val translator: TranslationService
) : ViewModel() {

    /**
     * Returns a list of available video quality options for the user to choose from.
     * Each option is tied to a specific restriction type (e.g., LOW, AVERAGE, BETTER, BEST).
     *
     * @return A list of [OptionModel] objects representing the available quality options.
     */
    val options: List<OptionModel>
        get() {
            // Rebuilt on every access from the current config and preferences, so it reflects the
            // latest saved selection.
            val result = mutableListOf<OptionModel>()
            val types = flavorConstants.mobileDataUsageList
            val selected = findSelectedType(types)
            for (type in types) {
                // Every type whose value equals the selected value is marked actual. With unique
                // values, exactly one option is marked.
                val isActual = selected != null && type.value == selected.value
                // Types outside the four handled restriction types are left out of the result.
                when (type.type) {
                    RestrictionType.LOW -> result.add(OptionModel.OptionLow(type.value, isActual))
                    RestrictionType.AVERAGE -> result.add(OptionModel.OptionAverage(type.value, isActual))
                    RestrictionType.BETTER -> result.add(OptionModel.OptionBetter(type.value, isActual))
                    RestrictionType.BEST -> result.add(OptionModel.OptionBest(type.value, isActual))
                    else -> {}
                }
            }
            return result
        }

    /**
     * Property returning the core service responsible for tracking events in the application.
     * Utilizes the [AppComponentHolder] to access the core service.
     *
     * @return The core service instance.
     */
    open val coreService: AnalyticsTracker
        get() = AppComponentHolder.getApiComponent()

    /**
     * Indicates whether the app is configured to use mobile data only over Wi-Fi.
     *
     * @return `true` if Wi-Fi only is enabled, `false` otherwise.
     */
    val isWifiOnly: Boolean
        get() = sharedPrefs.wifiOnly

    /**
     * Finds the currently selected data usage type based on user preferences.
     * If not set, defaults to the "BEST" restriction type or the last available option.
     *
     * @param data A list of available data usage types.
     * @return The selected [MobileDataUsageTypes], or `null` if no option is found.
     */
    private fun findSelectedType(data: List<MobileDataUsageTypes>): MobileDataUsageTypes? {
        // Fallback order: the saved value, then the first BEST type, then the last type. For
        // example, with types LOW and AVERAGE and no match, AVERAGE is chosen. An empty list gives
        // null, and no option is actual.
        val selected = sharedPrefs.selectedQuality
        var selectedType = data.firstOrNull { it.value == selected }
        return when {
            selectedType == null -> {
                selectedType = data.firstOrNull { it.type == RestrictionType.BEST }
                when (selectedType) {
                    null -> data.lastOrNull()
                    else -> selectedType
                }
            }
            else -> selectedType
        }
    }

    /**
     * Sets or updates the selected quality option based on the provided [OptionModel].
     *
     * @param type The selected [OptionModel] representing the user's choice.
     */
    fun selectOption(type: OptionModel) {
        // Stores the option's quality, which options later compares against each type's value.
        sharedPrefs.selectedQuality = type.quality
        coreService.trackDeviceRegistered()
    }

    /**
     * Sets or updates whether the app should use mobile data only over Wi-Fi.
     *
     * @param isOn `true` to enable Wi-Fi only, `false` to disable it.
     */
    fun setWifiOnly(isOn: Boolean) {
        // The toggle is tracked before the preference is written.
        coreService.trackCellularBlockToggle(isOn)
        sharedPrefs.wifiOnly = isOn
    }
}
