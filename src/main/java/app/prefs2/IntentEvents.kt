/*
 * Declares a registry of MutableLiveData<Intent> keyed by action string, with accessors for an
 * action's LiveData and for a Flow of its intents.
 */
package app.prefs2

import android.content.Intent
import androidx.lifecycle.MutableLiveData

/**
 * For subscribing to intent events.
**/
interface IntentEvents {
    val map: HashMap<String, MutableLiveData<Intent>>

    fun actionLiveData(action: String): MutableLiveData<Intent>

    fun actionFlow(action: String): kotlinx.coroutines.flow.Flow<Intent>
}
