/*
 * Finds the members screen's root FrameLayout by id again on every read.
 */
package kotlinx.android.synthetic.main.activity_members

import android.app.Activity
import android.widget.FrameLayout
import nl.wellaria.vlaanderen.R

val Activity.rootView: FrameLayout
    get() = findViewById<FrameLayout>(R.id.rootView)!!
