/*
 * Defines a plugin base in which every hook is a no-op or returns a neutral default, so a subclass
 * overrides only the hooks it needs. Callers pass it activity lifecycle events, intents, user and
 * build details, resource changes, custom events and incoming push messages.
 */
package app.core

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import com.google.firebase.messaging.RemoteMessage

open class PluginBase {
  open fun initialize(context: Context) {}
  /**
   * Defaults to true, so a plugin takes part for every activity unless it overrides this.
   */
  open fun shouldHandleActivity(activity: Activity): Boolean {
    return true
  }

  open fun setUserId(userId: String?) {}
  open fun setUserType(userType: String) {}
  open fun setBuildType(buildType: String) {}
  open fun onNewIntent(activity: Activity, it: Intent?) {}
  open val pushToken: String?
    get() = null
  /**
   * Returns the private key below unless a subclass overrides it.
   */
  open fun getPayloadKey(): String? {
    return BATCH_PAYLOAD_KEY
  }

  /**
   * False tells the caller this plugin did not consume the message.
   */
  open fun handleRemoteMessage(message: RemoteMessage): Boolean {
    return false
  }

  open fun onActivityCreated(activity: Activity) {}
  open fun onActivityDestroyed(activity: Activity) {}
  open fun onResourcesChanged(resources: Resources)  {

  }

  open fun trackCustomEvent(name: String, eventAttributes: Map<String,String>?=null){
  }




  /**
   * Null means the plugin registers no lifecycle callbacks.
   */
  open fun getLifecycleCallbacks(): Application.ActivityLifecycleCallbacks? {
    return null
  }
  private val BATCH_PAYLOAD_KEY: String = ""

  /** The push SDK's installation id; null when this plugin has none. */
  open fun installationId(): String? = null
}
