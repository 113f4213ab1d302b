/*
 * Grants access only when the stored preferences report a logged-in user; otherwise isEnabled
 * opens the screen given as loginClass and returns false.
 */
package app.di3

import android.content.Context
import android.content.Intent
import app.prefs2.UserPreferences

class LoginGuard(private val ctx: Context, private val sharedPreferencesHelper: UserPreferences, private val loginClass: Class<*>) :
        PermissionChecker {

    override fun isGranted(): Boolean = sharedPreferencesHelper.isLoggedIn()

    // Jeśli użytkownik nie jest zalogowany, otwiera ekran logowania i zwraca false.
    override fun isEnabled(): Boolean = isGranted().takeIf { it }
                ?: Intent(ctx, loginClass).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).let {
                    // The flag lets startActivity work when ctx is not an Activity context, such
                    // as the Application.
                    ctx.startActivity(it)
                    false
                }
}
