/*
 * Holds the parental-control state for the settings screen. It loads and saves that state through
 * the settings repository on viewModelScope and posts the result to pcEnabled, which is true only
 * if both the stored flag and the feature config allow it.
 */
package app.di.settings

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.config.FeatureConfig
import kotlinx.coroutines.launch
import s0.SettingsRepository

class ParentalControlViewModel(
    private val flavorConstants: FeatureConfig,
    private val settingsManager: SettingsRepository
) : ViewModel() {

    private val isPcEnabled = MutableLiveData<Boolean>()
    val pcEnabled: LiveData<Boolean> get() = isPcEnabled

    fun refreshPcEnabled() {
        viewModelScope.launch {
            settingsManager.loadSettings()?.let {
                val parentalControlEnabled = it.parentalControlEnabled
                        && flavorConstants.isValleNorEnabled

                isPcEnabled.postValue(parentalControlEnabled)
            }
        }
    }

    /**
     * False until a value has been posted, so a state that has not loaded yet counts as off.
     */
    fun isPcEnabledNow() = isPcEnabled.value == true

    fun setValleNorEnabled(enable: Boolean) {
        viewModelScope.launch {
            val valleNorAge =
                settingsManager.loadSettings()?.valleNorAge ?: if (enable) DEFAULT_AGE else DISABLED_AGE

            settingsManager.updateSettings(enable, valleNorAge)?.let {
                val parentalControlEnabled = it.parentalControlEnabled
                        && flavorConstants.isValleNorEnabled

                isPcEnabled.postValue(parentalControlEnabled)
            }
        }
    }

    companion object {
        private const val DEFAULT_AGE = 18
        private const val DISABLED_AGE = 0
    }

}
