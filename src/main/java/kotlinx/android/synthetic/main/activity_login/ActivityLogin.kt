/*
 * Looks up the log-in list and progress bar by id on each read, and a missing view throws.
 */
package kotlinx.android.synthetic.main.activity_login

import android.app.Activity
import android.widget.ListView
import android.widget.ProgressBar
import nl.wellaria.vlaanderen.R

val Activity.login_types_list: ListView
    get() = findViewById(R.id.login_types_list)!!

val Activity.login_progress: ProgressBar
    get() = findViewById(R.id.login_progress)!!
