/*
 * Builds the consent screen's rows from consent data, loaded once from the repository, and the
 * current system notification state. A mediator rebuilds the list whenever either source changes.
 * Each rebuild translates every label in a coroutine, then publishes a header info row, one
 * detailed row per option and a closing info row. Nothing is emitted until consent data has
 * arrived.
 */
package app.consent

import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import app.norvator.tv.norvator.gdpr.common.NotificationStateAwareViewModel
import app.norvator.tv.norvator.model.tvapi.provision.Consent
import app.norvator.tv.norvator.model.tvapi.provision.ConsentData

import api.ConsentManager

import app.di3.TranslationService

import kotlinx.coroutines.launch

class ConsentViewModel(
    notificationManager: NotificationManagerCompat,
    repository: ConsentManager,
    private val translator: TranslationService,
    appLifecycleOwner: LifecycleOwner,
) : NotificationStateAwareViewModel(notificationManager, appLifecycleOwner) {

    private val consentData = MutableLiveData<ConsentData>()
    private val _items = MediatorLiveData<List<ConsentRow>>()
    val items: LiveData<List<ConsentRow>> = _items

    init {
        _items.addSource(consentData) { onConsentDataChanged(it) }
        _items.addSource(areNotificationsEnabled) { onNotificationStateChanged(it) }

        viewModelScope.launch {
            // A null result leaves consentData unset, so items never emits.
            repository.getConsentData()?.let { consentData.value = it }
        }
    }

    private fun onConsentDataChanged(data: ConsentData?) {
        // Requires the notification state to already hold a value when consent data first arrives.
        rebuildItems(data, areNotificationsEnabled.value!!)
    }

    private fun onNotificationStateChanged(enabled: Boolean) {
        rebuildItems(consentData.value, enabled)
    }

    private fun rebuildItems(data: ConsentData?, notificationsEnabled: Boolean) {
        // Notification changes before the data loads are ignored; the later data emission triggers
        // the first build.
        data ?: return
        viewModelScope.launch {
            _items.value = buildList {
                add(ConsentRow.Info(translate("sg.ui.consent.legal")))

                data.options.forEach { consent ->
                    add(
                        ConsentRow.DetailedRow(
                            consent.id,
                            consent.setting,
                            translate(consent.label),
                            translate(consent.statusKey(notificationsEnabled)),
                        ))
                }

                add(ConsentRow.Info(translate(data.textLabel)))
            }
        }
    }

    // Push consent follows the system notification setting; other optional consents use their stored value.
    private fun Consent.statusKey(notificationsEnabled: Boolean): String = when {
        // For example, push consent with notifications off reads as disallowed whatever isAllowed
        // says, while a consent that is neither push nor opt-in reads as mandatory.
        isPushNotification || optIn -> if (when {
                isPushNotification -> notificationsEnabled
                else -> isAllowed
            }) "sg.ui.status.allowed"
            else "sg.ui.status.disallowed"
        else -> "sg.ui.status.mandatory"
    }

    /**
     * A null label becomes an empty string instead of being translated.
     */
    private suspend fun translate(label: String?): String =
        label?.let { translator.translateArrayAsync(it) }.orEmpty()
}
