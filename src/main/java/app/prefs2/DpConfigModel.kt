/*
 * Holds build-level settings: activity and receiver classes, version code and name, debug flag, ID
 * prefixes and the Android version name.
 */
package app.prefs2

data class DpConfigModel(
    val loginActivityClass: Class<*>,
    val versionCode: Int,
    val versionName: String,
    val forceUpdateClass: Class<*>,
    val notificationReceiverClass: Class<*>,
    val isDebugBuild: Boolean,
    val idxIdPrefix: String,
    val deviceIdPrefix: String,
    val androidVersionName: String
)
