package app.norvator.tv.norvator.model.tvapi.login

import app.norvator.tv.norvator.model.tvapi_login.DeviceInfo

/** Body of the MigrateLogin function: this device and what it logged in with on the legacy API. */
data class MigrateLoginRequest(
    val deviceInfo: DeviceInfo,
    val credential: LegacyCredential
)

/**
 * The legacy log-in to migrate: stored credentials, else the SSO token, else only the fact that
 * the device was connected.
 */
data class LegacyCredential(
    val credentials: String? = null,
    val ssoToken: String? = null,
    val connectedDeviceId: Boolean? = null
)
