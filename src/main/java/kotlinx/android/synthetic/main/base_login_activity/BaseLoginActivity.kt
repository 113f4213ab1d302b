/*
 * Finds the log-in base screen's container and progress bar by id on every read, and absent views
 * throw.
 */
package kotlinx.android.synthetic.main.base_login_activity

import android.app.Activity
import android.widget.FrameLayout
import android.widget.ProgressBar
import nl.wellaria.vlaanderen.R

val Activity.content_container: FrameLayout
    get() = findViewById(R.id.content_container)!!

val Activity.progress_bar: ProgressBar
    get() = findViewById(R.id.progress_bar)!!
