/*
 * Static player-screen helpers. Of the three methods, only attach does anything: it adds a
 * feedback form fragment to the activity's form container and then marks the helper as
 * initialized. isInitialized and channelName can be read from outside but written only inside this
 * object.
 */
package app.di

import android.content.Context
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.usabilla.FeedbackForm
import app.prefs2.UserPreferences
import io.reactivex.Maybe
import playerview.PlayerView

object PlayerHelper {
  @JvmStatic
  fun preload(context: Context, isPlayer: Boolean) {

  }

  /**
   * context must be a FragmentActivity, or the cast throws ClassCastException. commitNow runs the
   * transaction synchronously, so the form fragment is already added when attach returns.
   */
  @JvmStatic
  fun attach(context: Context, sharedPrefs: UserPreferences, destroyEvent: Maybe<Boolean>, view: PlayerView) {
    // The form that the settings name (else the flavour's) goes into the screen's form container.
    (context as FragmentActivity).supportFragmentManager.beginTransaction()
      .add(ResourceIds.formContainer, FeedbackForm.newInstance(sharedPrefs.getUsabillaFormId().orEmpty()), "formFragmentTag")
      .commitNow()
    // This is set only after commitNow returns, so a throwing cast or commit leaves isInitialized
    // false.
    isInitialized = true
  }

  @JvmStatic
  fun attachFragmentManager(context: Context, supportFragmentManager: FragmentManager) {

  }

  var isInitialized: Boolean = false
    private set
  var channelName: String? = null
    private set

}
