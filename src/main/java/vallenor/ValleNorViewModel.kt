/*
 * Holds parental-control state for the settings screen. init loads the settings once and publishes
 * them. setParentalEnabled and setPgLevel write through the repository and, on success, post the
 * new level or flag, or post onError on failure. Results are sent with postValue from coroutines.
 */
package vallenor

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.norvator.tv.norvator.model.parentalControl.PGIconType
import app.norvator.tv.norvator.model.tvapi.Settings
import app.components.BooleanLiveData
import kotlinx.coroutines.launch
import app.prefs2.UserPreferences
import s0.SettingsRepository

class ValleNorViewModel(
    private val sharedPrefs: UserPreferences,
    private val settingsManager: SettingsRepository
) : ViewModel() {

    private val _selectedLevel = MutableLiveData<Int>()
    private val _isCheckEnabled = MutableLiveData<Boolean>()
    private val _parentalSettings = MutableLiveData<Settings>()

    val onError = BooleanLiveData<Unit>()

    companion object {}

    init {
        // If loadSettings returns null, nothing is posted and parentalSettings observers never
        // fire.
        viewModelScope.launch {
          val settings = settingsManager.loadSettings()
           settings?.let {
               _parentalSettings.postValue(it)
           }
        }
    }

    fun getPgLevelMap(): Map<Int, String> {
        val iconType = sharedPrefs.getParentalIconType()
        return PGIconType.mapPgGuidanceRating(iconType)
    }

    val parentalSettings get() = _parentalSettings as LiveData<Settings>
    val selectedLevel get() = _selectedLevel as LiveData<Int>
    val checkEnabled get() = _isCheckEnabled as LiveData<Boolean>

    fun setParentalEnabled(isEnabled: Boolean) {
        viewModelScope.launch {
            // Disabling writes level 0. Enabling restores the level stored in sharedPrefs.pgLevel.
            // A null update result counts as failure.
            val level = if (isEnabled) sharedPrefs.pgLevel else 0
            val updationResult = settingsManager.updateSettings(true, level)
            if (updationResult != null) {
                _isCheckEnabled.postValue(isEnabled)
                _selectedLevel.postValue(level)
            } else {
                onError.postValue(Unit)
            }
        }
    }

    fun setPgLevel(level: Int) {
        viewModelScope.launch {
            // Only the level is posted here; the enabled flag is left unchanged.
            val updationResult = settingsManager.updateSettings(true, level)
            if (updationResult != null) {
                _selectedLevel.postValue(level)
            } else {
                onError.postValue(Unit)
            }
        }
    }
}
