package app.base2

import app.norvator.tv.norvator.model.tvapi.DeviceProfile

/** What the main screen's navigation bar is built from: the device profile and the member icon flag. */
data class AuthViewModel(val profile: DeviceProfile, val showMemberIcon: Boolean)
