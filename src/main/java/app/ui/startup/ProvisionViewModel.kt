/*
 * Runs provisioning in the view model's scope. The first run syncs consent settings and sets the
 * provisioned flag, and later runs reject pending opt-ins.
 */
package app.ui.startup

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import api.ConsentManager
import app.prefs2.UserPreferences
import kotlinx.coroutines.launch

class ProvisionViewModel(
	private val provisionRepository: ConsentManager,
	private val sharedPrefs: UserPreferences,
) : ViewModel() {

	fun provisionDevice() {
		viewModelScope.launch {
			if (sharedPrefs.isProvisioned()) {
				provisionRepository.rejectPendingOptIns()
			} else {
				provisionRepository.syncConsentSettings()
				sharedPrefs.setProvisioned(true)
			}
		}
	}
}
