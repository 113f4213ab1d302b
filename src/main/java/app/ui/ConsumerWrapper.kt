package app.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/** A broadcast receiver that hands each received intent to [consumer]. */
class ConsumerWrapper(private val consumer: (Intent) -> Unit) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        consumer(intent)
    }
}
