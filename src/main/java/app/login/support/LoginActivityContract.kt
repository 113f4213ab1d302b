/*
 * Adapts the login screen to the Activity Result API: an optional AuthenticationFunction and the
 * fixed forceLogIn flag go into the launch intent, and the returned result code becomes a Boolean.
 */
package app.login.support

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import app.norvator.tv.norvator.model.tvapi.provision.auth.AuthenticationFunction
import app.norvator.tv.norvator.tvapi_login.TvApiLoginActivity

/**
 * Launches [TvApiLoginActivity], passing the [AuthenticationFunction] when one is provided.
 */
class LoginActivityContract(private val forceLogIn: Boolean = false) : ActivityResultContract<AuthenticationFunction?, Boolean>() {
    override fun createIntent(context: Context, input: AuthenticationFunction?): Intent {
        return Intent(context, TvApiLoginActivity::class.java).apply {
            // The function extra is left out entirely when input is null.
            input?.let { putExtra("key_extra_function", it) }
            putExtra("key_extra_force_login", forceLogIn)
        }
    }

    override fun parseResult(resultCode: Int, intent: Intent?): Boolean {
        // A cancelled or any other code gives false, and the result intent is ignored.
        return resultCode == Activity.RESULT_OK
    }
}
