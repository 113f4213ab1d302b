package auth

import android.content.Context
import challenge.LoginActions

/** A log-in form that toggles between its content and a spinner. */
interface LoginView : LoginActions {
    fun showContent()
    fun showSpinner(show: Boolean)
    fun context(): Context
}
