/*
 * Presents one consent as a GdprSettingModel for a settings screen. Setting consentId fetches that
 * consent from ConsentManager. The mediator rebuilds the model whenever the consent or the
 * notification-enabled state changes, and it translates the labels in a coroutine before posting.
 * submitConsent saves the user's choice, marks consents as changed in preferences, and reloads the
 * consent so the model refreshes.
 */
package app.gdpr.settings

import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.norvator.tv.norvator.gdpr.common.NotificationStateAwareViewModel
import app.norvator.tv.norvator.model.tvapi.provision.Consent
import api.ConsentManager
import app.di3.TranslationService
import app.prefs2.UserPreferences
import io.reactivex.disposables.CompositeDisposable
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class GdprSettingViewModel(
    notificationManager: NotificationManagerCompat,
    private val repository: ConsentManager,
    private val translator: TranslationService,
    private val sharedPrefs: UserPreferences,
    appLifecycleOwner: LifecycleOwner
) : NotificationStateAwareViewModel(notificationManager, appLifecycleOwner) {

    companion object {
        private const val TAG = "GdprSettingViewModel"
    }

    var consentId: String? = null
        set(value) {
            field = value
            // A null id is stored but starts no load.
            value?.let(::loadConsent)
        }

    private val disposables = CompositeDisposable()

    private val consent = MutableLiveData<Consent>()

    private var settingJob: Job? = null

    private val _setting = MediatorLiveData<GdprSettingModel>().also {
        it.addSource(consent, ::onConsentChanged)
        it.addSource(areNotificationsEnabled, ::onNotificationsChanged)
    }
    val setting: LiveData<GdprSettingModel> = _setting

    private fun onConsentChanged(consent: Consent?) {
        // This needs areNotificationsEnabled to already hold a value when a consent arrives,
        // because the !! throws on null.
        updateSetting(consent, areNotificationsEnabled.value!!)
    }

    private fun onNotificationsChanged(enabled: Boolean) {
        updateSetting(consent.value, enabled)
    }

    private fun updateSetting(newConsent: Consent?, areNotificationsEnabled: Boolean) {
        // Nothing is posted until a consent has loaded, so a notification change on its own has no
        // effect.
        val consent = newConsent ?: return

        // The messaging consent follows the system notification state
        val isAllowed = if (consent.id == "messaging") {
            areNotificationsEnabled
        } else {
            consent.isAllowed
        }
        // Cancelling the previous job stops a slower translation from posting an older model after
        // a newer one.
        settingJob?.cancel()
        settingJob = viewModelScope.launch {
            _setting.postValue(
                GdprSettingModel(
                    consent.id,
                    translate(consent.label),
                    isAllowed,
                    translate(consent.textLabel),
                    consent.optIn,
                    consent.optOutConfirmLabel
                )
            )
        }
    }

    private fun loadConsent(id: String) {
        viewModelScope.launch {
            // A null lookup leaves the current consent as it was.
            repository.getConsentById(id)?.let { consent.value = it }
        }
    }

    /**
     * A null label becomes an empty string and is not sent for translation.
     */
    private suspend fun translate(label: String?) = label?.let { translator.translateArrayAsync(it) }.orEmpty()

    fun submitConsent(isChecked: Boolean) {
        viewModelScope.launch {
            // Without a consent id the submit is dropped.
            val id = consentId ?: return@launch
            repository.getConsentById(id)?.let {
                // The stored setting must be a String. Only a non-null save result flags consents
                // as changed and reloads the consent; a failed save or lookup binds the last loaded
                // consent again, which enables the switch.
                repository.saveSetting(it.setting as String, isChecked)?.let {
                    sharedPrefs.setConsentsChanged(true)
                    loadConsent(id)
                }
            } ?: consent.postValue(consent.value)
        }
    }

    override fun onCleared() {
        super.onCleared()
        disposables.clear()
    }

}
