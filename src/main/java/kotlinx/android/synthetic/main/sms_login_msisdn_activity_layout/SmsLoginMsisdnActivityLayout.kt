/*
 * Finds the SMS number screen's views by id on every read, including the PrefixEditText for the
 * number and its TextInputLayout. A missing id throws.
 */
package kotlinx.android.synthetic.main.sms_login_msisdn_activity_layout

import android.app.Activity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import app.norvator.tv.norvator.tvapi.view.PrefixEditText
import com.google.android.material.textfield.TextInputLayout
import nl.wellaria.vlaanderen.R

/**
 * Has the same name and id as progress_bar in the sms_login_code_activity_layout package.
 * Whichever one is imported, the lookup runs on the activity it is read from.
 */
val Activity.progress_bar: ProgressBar
    get() = findViewById<ProgressBar>(R.id.progress_bar)!!

val Activity.content: LinearLayout
    get() = findViewById<LinearLayout>(R.id.content)!!

val Activity.textInputLayout: TextInputLayout
    get() = findViewById<TextInputLayout>(R.id.textInputLayout)!!

val Activity.smsLoginActivityMsisdn: PrefixEditText
    get() = findViewById<PrefixEditText>(R.id.smsLoginActivityMsisdn)!!

val Activity.sendCode: Button
    get() = findViewById<Button>(R.id.sendCode)!!

val Activity.smsLoginTitle: TextView
    get() = findViewById<TextView>(R.id.smsLoginTitle)!!
