/*
 * Keeps one MutableLiveData of Intent per action, made on first request and reused afterwards, and
 * offers it as LiveData or as a Flow; map exposes the same backing table.
 */
package app.di3

import android.content.Intent
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asFlow
import app.prefs2.IntentEvents

class BroadcastRepository : IntentEvents {
    private val broadcastIntentMap: HashMap<String, MutableLiveData<Intent>> = hashMapOf()

    private fun createBroadcastLiveData(action: String): MutableLiveData<Intent> {
        val liveData: MutableLiveData<Intent> = MutableLiveData<Intent>()
        broadcastIntentMap[action] = liveData
        return liveData
    }

    /**
     * Each flow wraps the shared LiveData for that action, so an Intent posted there reaches every
     * flow made for the action.
     */
    override fun actionFlow(action: String) = actionLiveData(action).asFlow()

    override fun actionLiveData(action: String): MutableLiveData<Intent> {
        return if (broadcastIntentMap.containsKey(action))
            broadcastIntentMap[action] ?: createBroadcastLiveData(action)
        else createBroadcastLiveData(action)
    }

    override val map: HashMap<String, MutableLiveData<Intent>>
        get() = broadcastIntentMap
}
