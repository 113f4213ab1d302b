/*
 * Supplies account, device, network and app details to UserDataProvider consumers. Account values
 * are read from UserPreferences on every access. Device values come from android.os.Build, and the
 * brand id, player version and version code come from FeatureConfig and DpConfigModel. The
 * remaining values are fixed literals. Only the fallback account id is kept between reads.
 */
package app.userdata

import android.os.Build

import app.config.FeatureConfig
import app.prefs2.DpConfigModel
import app.prefs2.UserPreferences
import app.norvator.tv.norvator.ds.models.stream.PlayerTypes
import app.norvator.tv.norvator.model.account.UserDataProvider

import java.net.Inet4Address
import java.net.NetworkInterface
import java.net.SocketException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Enumeration
import java.util.Locale
import java.util.UUID

class AppUserDataProvider(private val sharedPrefs: UserPreferences,
                          private val flavorConstants: FeatureConfig,
                          private val configModel: DpConfigModel) : UserDataProvider {
    override val userName: String
        get() = sharedPrefs.getUserName()

    override val userLogin: String
        get() = sharedPrefs.getUserLogin()

    /**
     * The fallback is generated on first use and never written to preferences, so a second
     * provider instance produces a different id.
     */
    private val fallbackAccountId: String by lazy { UUID.randomUUID().toString() }

    // Falls back to a random id, created once per provider, when no account id is stored
    override val userAccountId: String
        get() = sharedPrefs.getUserAccountId() ?: fallbackAccountId

    override val userGUID: String
        get() = sharedPrefs.getUserGUID()

    override val brand: String
        get() = sharedPrefs.getBrand()

    override val community: String
        get() = sharedPrefs.getCommunity()

    override val deviceId: String
        get() = sharedPrefs.getDeviceId()

    override val deviceManufacturer: String
        get() = Build.MANUFACTURER

    /**
     * Joins the manufacturer and the model with a single space.
     */
    override val deviceModel: String
        get() = "$deviceManufacturer ${Build.MODEL}"

    override fun getDeviceType(isTablet: Boolean): String = if (isTablet) "Tablet" else "Phone"

    /**
     * Scans interfaces and their addresses in enumeration order and returns the first IPv4 address
     * that is not loopback. IPv6 addresses are skipped. The result is an empty string when nothing
     * matches or when enumeration throws SocketException.
     */
    override val ipAddress: String
        get() {
            try {
                val interfaces: Enumeration<NetworkInterface> = NetworkInterface.getNetworkInterfaces()
                while (interfaces.hasMoreElements()) {
                    val network = interfaces.nextElement()
                    val addresses = network.inetAddresses
                    while (addresses.hasMoreElements()) {
                        val localAddress = addresses.nextElement()
                        // Skips loopback addresses so the result reflects a real network
                        // interface.
                        if (!localAddress.isLoopbackAddress) {
                            if (localAddress is Inet4Address) {
                                return localAddress.hostAddress
                            }
                        }
                    }
                }
            } catch (e: SocketException) {
                e.printStackTrace()
            }

            return ""
        }

    override val environment: String
        get() = sharedPrefs.getEnvironment()

    override val brandId: String
        get() = flavorConstants.batchLiveApiKey

    override val applicationName: String
        get() = "Sample Streaming"

    override val applicationVersion: String
        get() = "10.4"

    override val OS: String
        get() = "Android"

    override val OSVersion: String
        get() = Build.VERSION.RELEASE

    override val empClientIntegrationVersion: String
        get() = "1.1"

    /**
     * A fixed instant is formatted in the device's default time zone and locale, so the text can
     * differ between devices.
     */
    override val empClientIntegrationBuildDate: String
        get() = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date( 1695375065000))

    override val playerName: String
        get() = "Exoplayer"

    /**
     * A version is reported only for the EXO2 player mode; every other mode yields an empty
     * string.
     */
    override val playerVersion: String
        get() = if (flavorConstants.playerMode == PlayerTypes.EXO2) "2.19.0" else ""

    override val appVersionCode: String
        get() = configModel.versionCode.toString()

    /**
     * A missing country code becomes an empty string, so callers never see null.
     */
    override val countryCode: String
        get() = sharedPrefs.getCountryCode().orEmpty()

    override val resellerId: String
        get() = sharedPrefs.getResellerId()
}
