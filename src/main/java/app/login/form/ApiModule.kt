/*
 * The input is turned into the log-in activity's intent through LoginActivityContract, which gets
 * the password-change flag while the function goes into its intent. The activity's result is
 * reduced to one boolean.
 */
package app.login.form

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import app.login.support.LoginActivityContract
import app.norvator.tv.norvator.model.tvapi.provision.auth.AuthenticationFunction

/** Launches the TV API log-in for the given function, forced when isPasswordChange; true on RESULT_OK. */
class ApiModule : ActivityResultContract<ApiModule.RowClickListener, Boolean>() {
    data class RowClickListener(val annotation: AuthenticationFunction? = null, val isPasswordChange: Boolean)

    override fun createIntent(context: Context, input: RowClickListener): Intent =
        LoginActivityContract(input.isPasswordChange).createIntent(context, input.annotation)

    /**
     * Any other code, RESULT_CANCELED included, reads as false, and the returned intent is never
     * read.
     */
    override fun parseResult(resultCode: Int, intent: Intent?): Boolean = resultCode == Activity.RESULT_OK
}
