/*
 * Read-only source of user, device and app identifiers, all exposed as plain strings. Only the
 * device type takes an input, which is the caller's tablet flag.
 */
package app.norvator.tv.norvator.model.account

/** Account, device and app metadata of the signed-in user, as reporting and downloads need it. */
interface UserDataProvider {
    val userName: String
    val userLogin: String
    val userAccountId: String
    val userGUID: String
    val brand: String
    val community: String
    val deviceId: String
    val deviceManufacturer: String
    val deviceModel: String
    /**
     * The caller decides whether the device is a tablet; the implementer chooses the string
     * returned for each case.
     */
    fun getDeviceType(isTablet: Boolean): String
    val ipAddress: String
    val environment: String
    val brandId: String
    val applicationName: String
    val applicationVersion: String
    val OS: String
    val OSVersion: String
    val empClientIntegrationVersion: String
    val empClientIntegrationBuildDate: String
    val playerName: String
    val playerVersion: String
    val appVersionCode: String
    val countryCode: String
    val resellerId: String
}
