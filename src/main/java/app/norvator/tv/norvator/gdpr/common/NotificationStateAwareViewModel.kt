/*
 * Base view model that keeps areNotificationsEnabled in step with the system notification setting,
 * rechecking it each time the app lifecycle owner resumes. The observer is attached at
 * construction and removed in onCleared. The value starts as false until the first resume.
 */
package app.norvator.tv.norvator.gdpr.common

import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ViewModel
import app.ui.NonNullLiveData

abstract class NotificationStateAwareViewModel(
        private val notificationManager: NotificationManagerCompat,
        private val appLifecycleOwner: LifecycleOwner
) : ViewModel() {

    protected val areNotificationsEnabled = NonNullLiveData(false)

    private val lifecycleObserver = object : LifecycleObserver {
        @Suppress("unused")
        @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
        fun onResume() {
            val enabled = notificationManager.areNotificationsEnabled()
            // Writing only on change spares observers a repeat of the same value on every resume.
            if (areNotificationsEnabled.value != enabled) {
                areNotificationsEnabled.value = enabled
            }
        }
    }

    init {
        appLifecycleOwner.lifecycle.addObserver(lifecycleObserver)
    }

    override fun onCleared() {
        super.onCleared()
        appLifecycleOwner.lifecycle.removeObserver(lifecycleObserver)
    }

}
