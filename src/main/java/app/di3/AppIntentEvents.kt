/*
 * Keeps one LiveData per intent action, so all callers of an action share it.
 */
package app.di3

import android.content.Intent
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asFlow
import app.prefs2.IntentEvents
import kotlinx.coroutines.flow.Flow

/** One LiveData per intent action, created on first use. */
class AppIntentEvents : IntentEvents {
    override val map = HashMap<String, MutableLiveData<Intent>>()

    /**
     * The first call for an action creates its LiveData, and later calls return the same instance.
     */
    override fun actionLiveData(action: String): MutableLiveData<Intent> = map.getOrPut(action) { MutableLiveData() }

    override fun actionFlow(action: String): Flow<Intent> = actionLiveData(action).asFlow()
}
