/*
 * Extension helpers for activities: they set decor-view UI flags, finish with or without a
 * transition, build scene-transition options, locate the main container, and show, hide and detect
 * the soft keyboard. They also open caption settings and observe LiveData through a lifecycle
 * owner. Keyboard tracking works as a pair: addKeyboardListener returns a layout listener, and
 * only that same object can be passed to removeKeyboardListener to detach it. Visibility comes
 * from a reflective check that falls back to false.
 */
package app.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import androidx.core.app.ActivityOptionsCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import app.norvator.tv.norvator.login.LoginActivity
import app.norvator.tv.norvator.login.login_types.sms.activities.SmsLoginMsisdnActivity
import app.norvator.tv.norvator.login.login_types.sso.SSOLoginActivity
import login.BaseLoginActivity
import nl.wellaria.vlaanderen.R

fun Activity.setImmersive() {
    // SYSTEM_UI_FLAG_LAYOUT_STABLE | SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
    val visibilityFlag = 0x300U.toInt()
    // Assigns rather than OR-ing, so any visibility flags set earlier on the decor view are
    // cleared.
    window.decorView.systemUiVisibility = visibilityFlag
}

fun Activity.finishCompat() {
    // From Q up the exit runs the activity's return transition; older versions finish plainly.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        finishAfterTransition()
    } else {
        finish()
    }
}

fun Activity.finishWithOk() {
    setResult(Activity.RESULT_OK)
    finish()
}

@JvmOverloads
fun Activity.startSceneTransition(castViewId: Int = R.id.cast_view): Bundle? {
    // Outside tablets and API R or later, no options are built and null is returned.
    if ((resources.getBoolean(R.bool.is_tablet) || android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R)) {
        val castView = findViewById<View>(castViewId)
        if (castView != null) {
            val p = androidx.core.util.Pair<View, String>(castView, castView.transitionName)
            val options = ActivityOptionsCompat.makeSceneTransitionAnimation(this, p)
            // A null bundle from the options is replaced by an empty one, so a cast view found on
            // this path never yields null.
            return options.toBundle() ?: Bundle()
        }
    }
    return null
}

/**
 * Tries the three ids in this order and returns the first view found, or null if none exists.
 */
fun Activity.findMainContainer() = findViewById<View>(R.id.main_container)
        ?: findViewById<View>(R.id.coordinator_layout)
        ?: findViewById<View>(R.id.container)

fun Activity.hideKeyboard(view: View) {
    (getSystemService(Activity.INPUT_METHOD_SERVICE) as? InputMethodManager)?.hideSoftInputFromWindow(view.windowToken, 0)
}

/**
 * Uses `is` checks, so subclasses of these activities also count as login screens.
 */
fun Activity.isLoginScreen() = this is LoginActivity || this is SSOLoginActivity || this is SmsLoginMsisdnActivity || this is BaseLoginActivity

fun Activity.isKeyboardVisible(): Boolean {
    var isVisible = false
    try {
        val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        // Hidden API, looked up by reflection; any failure counts as not visible
        isVisible = (InputMethodManager::class.java.getMethod("getInputMethodWindowVisibleHeight")
            .invoke(inputMethodManager) as? Int)?.let { it > 0 }
            ?: false
    } catch (ignore: Exception) {}

    // Stays false unless the reflective call returns a height above zero.
    return isVisible
}

fun <T> LifecycleOwner.observeLiveData(liveData: LiveData<T>, onChange: (newT: T) -> Unit) {
    // The observer is bound to this owner's lifecycle, so LiveData stops delivering once the owner
    // is destroyed.
    liveData.observe(this) { newT ->
        onChange(newT)
    }
}

fun Activity.openCaptionSettings() {
    try {
        // Any exception while starting the activity, such as no handler for the action, is only
        // printed.
        startActivity(Intent("android.settings.CAPTIONING_SETTINGS").apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        })
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

fun Activity.addKeyboardListener(callback: (isKeyboardVisible: Boolean) -> Unit): ViewTreeObserver.OnGlobalLayoutListener {
    // Runs on every global layout pass, so the callback can repeat the same visibility value many
    // times.
    val listener = ViewTreeObserver.OnGlobalLayoutListener {
        callback(isKeyboardVisible())
    }
    window.decorView.rootView?.viewTreeObserver?.addOnGlobalLayoutListener(listener)
    return listener
}

fun Context.showKeyboard(view: View) {
    (getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.showSoftInput(view, 0)
}

/**
 * Only detaches if given the exact listener object that addKeyboardListener returned.
 */
fun Activity.removeKeyboardListener(listener: ViewTreeObserver.OnGlobalLayoutListener) {
    window.decorView.rootView?.viewTreeObserver?.removeOnGlobalLayoutListener(listener)
}

/**
 * The extension above compiles to the same JVM signature, so a separate name is needed to avoid a
 * clash.
 */
@JvmName("observeLiveDataOf")
fun <T> observeLiveData(owner: LifecycleOwner, liveData: LiveData<T>, onChange: (newT: T) -> Unit) =
    owner.observeLiveData(liveData, onChange)
