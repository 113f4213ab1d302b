/*
 * Finds the SMS code screen's views by id on every read, each lookup throwing when the activity's
 * layout lacks the id.
 */
package kotlinx.android.synthetic.main.sms_login_code_activity_layout

import android.app.Activity
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import nl.wellaria.vlaanderen.R

/**
 * Has the same name and id as progress_bar in the base_login_activity package, so either import
 * finds the same view on a given activity.
 */
val Activity.progress_bar: ProgressBar
    get() = findViewById<ProgressBar>(R.id.progress_bar)!!

val Activity.sms_code_container: LinearLayout
    get() = findViewById<LinearLayout>(R.id.sms_code_container)!!

val Activity.smsPinTitle: TextView
    get() = findViewById<TextView>(R.id.smsPinTitle)!!

val Activity.smsCodeActiviyMsisdn: TextView
    get() = findViewById<TextView>(R.id.smsCodeActiviyMsisdn)!!

val Activity.smsCodeInput: EditText
    get() = findViewById<EditText>(R.id.smsCodeInput)!!

val Activity.auth: Button
    get() = findViewById<Button>(R.id.auth)!!

val Activity.smsResend: TextView
    get() = findViewById<TextView>(R.id.smsResend)!!
