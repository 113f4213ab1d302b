/*
 * Shows a crash report screen: onCreate reads the crash log and device info strings from the
 * launching intent's extras and shows each in its own text view. The copy button passes both
 * strings to copyCrashLog, which joins them into one labelled plain-text clip, puts it on the
 * system clipboard and shows a toast. The screen reports a fixed event name and turns tracking
 * off.
 */
package app.norvator.tv.norvator.error_reporter

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import app.actions.TrackingEvent
import core.BaseActivity
import com.google.android.material.button.MaterialButton
import nl.wellaria.vlaanderen.R

class CrashActivity : BaseActivity(), TrackingEvent {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_error)
        // Either extra may be missing, and the value is then null.
        val crashLog = intent.getStringExtra(CRASH_LOG)
        val deviceInfo = intent.getStringExtra(DEVICE_INFO)

        findViewById<TextView>(R.id.errortext)!!.text = crashLog
        findViewById<TextView>(R.id.status)!!.text = deviceInfo

        findViewById<MaterialButton>(R.id.copy)!!.setOnClickListener { copyCrashLog(deviceInfo, crashLog, this, it) }
    }

    companion object {
        private const val CRASH_LOG = "CRASH_LOG"
        private const val DEVICE_INFO = "DEVICE_INFO"

        @Suppress("UNUSED_PARAMETER")
        private fun copyCrashLog(deviceInfo: String?, crashLog: String?, activity: CrashActivity, view: View) {
            val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // A null value is written into the clip as the text "null" by the string template, for
            // example "DEVICE INFO:\nnull".
            val clip = ClipData.newPlainText(
                "crash_log",
                "DEVICE INFO:\n$deviceInfo" + "\nSTACKTRACE:\n$crashLog"
            )
            clipboard.setPrimaryClip(clip)
            Toast.makeText(activity, "Copied!", Toast.LENGTH_LONG).show()
        }
    }

    override fun getEventName(): String = "TestCrashActivity"

    /**
     * Tracking is reported as off for this screen.
     */
    override fun isTrackingEnabled(): Boolean = false
}
