package app.remoteconfig

import android.util.Log
import app.prefs2.RemoteConfig
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

/**
 * Fetches remote config values, activates them and logs whether the fetch worked.
 */
class RemoteConfigProvider(private val remoteConfig: FirebaseRemoteConfig) : RemoteConfig {

  override fun fetchConfig() {
    remoteConfig.fetchAndActivate().addOnCompleteListener { logFetchResult(it) }
  }

  private fun logFetchResult(task: Task<Boolean>) {
    if (task.isSuccessful) {
      // The result is read only on success, since reading a failed task's result throws; it is
      // true when this call activated new values.
      Log.d(TAG, "Config params updated: ${task.result}")
    } else {
      Log.d(TAG, "Config params fetch failed")
    }
  }

  companion object {
    private const val TAG = "RemoteConfigProvider"
    private const val REMOTE_CONFIG_DISCOVERY = "discovery_page"
  }

}
