/*
 * Declares the callbacks a login flow host implements for background return, login activity
 * results, available login types, logging in or out, and device login.
 */
package app.login

import android.content.Intent
import app.norvator.tv.norvator.model.tvapi.DeviceEntry

interface LoginFlowListener {

    fun onBackFromBackground(isBackFromBackground: Boolean)

    /**
     * doAfterLogin defaults to a no-op lambda.
     */
    fun handleLoginActivityResult(requestCode: Int, resultCode: Int, data: Intent?, doAfterLogin: () -> Unit = {})

    fun getLoginTypes(): List<LoginType>

    fun loginOrLogout(shouldReloginOnCancellation: Boolean = false)
    fun onDeviceLoggedIn(loggedDevice: DeviceEntry, secret: String)
}
