// Stand-in for the Zenvoto SDK's handling of a tapped push notification (see v6/c_2.kt).
package com.zenvoto.mobileengage.service

import android.content.Intent
import org.json.JSONObject
import push.notification.intent.command.NotificationIntentHandler

object g_2 {
    /**
     * Runs the tap that [intent] carries: the app opens, and the message's default action
     * ("ems" {"default_action": {"name", "payload"}}) goes to the app's push event handler.
     */
    @JvmStatic
    fun c(intent: Intent, handler: NotificationIntentHandler) {
        handler.openApp()
        val action = intent.getStringExtra("ems")?.let { JSONObject(it).optJSONObject("default_action") } ?: return
        handler.sendEvent(action.getString("name"), action.optJSONObject("payload"))
    }
}
