package app.norvator.tv.norvator.model.tvapi_login

/** The device as the authentication functions and the session request describe it. */
data class DeviceInfo(
    val deviceType: String,
    val deviceSerial: String,
    val deviceModel: String,
    val deviceOem: String,
    val appVersion: String,
    val osVersion: String,
    val language: String,
    val devicePrettyName: String,
    val platform: String?,
    val brand: String
)
