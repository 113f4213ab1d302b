/*
 * Exposes device identity: two identifier strings and a device type string.
 */
package app.di.prefs

public interface DeviceInfo2 {
    public val idxId: String

    public val deviceId: String

    public val deviceType: String
}
