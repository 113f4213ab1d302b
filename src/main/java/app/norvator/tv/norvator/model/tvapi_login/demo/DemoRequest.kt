/*
 * Request body for the demo function, pairing the provision's session data with the device
 * description.
 */
package app.norvator.tv.norvator.model.tvapi_login.demo

import app.norvator.tv.norvator.model.tvapi_login.DeviceInfo

data class DemoRequest(
    val provisionData: String?,
    val deviceInfo: DeviceInfo
)
