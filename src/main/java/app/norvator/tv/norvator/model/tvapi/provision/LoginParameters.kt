package app.norvator.tv.norvator.model.tvapi.provision

/**
 * Body of the session and provision requests. The field names are the request's JSON keys.
 */
@Suppress("PropertyName")
data class LoginParameters(
    val Device: String? = null,
    val Model: String? = null,
    val Manufacturer: String? = null,
    val Serial: String? = null,
    val ExpToken: String? = null,
    val SSOToken: String? = null,
    val RefreshToken: String? = null,
    val OSVersion: String? = null,
    val AppVersion: String? = null,
    val DeviceName: String? = null,
    val RemoveDevice: String? = null,
    val LocalSessionId: String? = null,
    val Token: String? = null,
    val Brand: String? = null,
    val Data: String? = null,
    val Reseller: String? = null,
    val OldToken: String? = null,
    val FeatureLevel: Int? = null,
    val Lang: String? = null,
    val SsoRefresh: Boolean? = null,
    val BatteryStatus: Boolean? = null
) {
    /** The provision request's form: the device only. */
    constructor(
        deviceType: String?,
        deviceModel: String?,
        deviceSerial: String?,
        deviceOem: String?,
        osVersion: String?,
        appVersion: String?,
        devicePrettyName: String?,
        batchLiveApiKey: String?,
        platform: String?,
        features: Int?,
        batteryStatus: Boolean?
    ) : this(
        Device = deviceType,
        Model = deviceModel,
        Manufacturer = deviceOem,
        Serial = deviceSerial,
        OSVersion = osVersion,
        AppVersion = appVersion,
        DeviceName = devicePrettyName,
        Brand = batchLiveApiKey,
        Reseller = platform,
        FeatureLevel = features,
        BatteryStatus = batteryStatus
    )
}
