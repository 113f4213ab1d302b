/*
 * Declares the screen operations a login flow drives: progress and pending states, login-type
 * choice, errors, retry OSD, device list, confirmation, post-login and member selection.
 */
package app.login

import app.norvator.tv.norvator.model.common.RetryOSDData
import app.norvator.tv.norvator.model.tvapi.DeviceEntry

interface LoginView {

    fun setLoginInProgress(isLoginAction: Boolean)

    fun setResultPending(withResult: Boolean)

    fun isLoginRequired(): Boolean

    fun showChooseLoginType(loginTypes: List<LoginType>, shouldReloginOnCancellation: Boolean = false)

    fun showLoginError()

    fun showRetryOsd(osdData: RetryOSDData)

    fun dismissLoginDialog()

    fun showDevices(
        devices: List<DeviceEntry>,
        secret: String
    )

    /**
     * Suspends until the user answers the confirmation.
     */
    suspend fun awaitLoginConfirmation(): Boolean

    fun showPostLoginScreen()

    fun showMemberSelection()

    fun isMemberSelectionShown(): Boolean
}
