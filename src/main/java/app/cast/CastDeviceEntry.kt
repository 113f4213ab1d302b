package app.cast

/** A cast target found on the network: its route [id], display [name] and device [type]. */
class CastDeviceEntry<T>(val id: T, val name: String, val type: DeviceType2) {
    enum class DeviceType2(val analyticsName: String) { CHROMECAST("chromecast") }
}
