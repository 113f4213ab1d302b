/*
 * Reads this layout's switch, minimum-age row and text, spinner and progress bar from the
 * fragment's view on each access. requireView() throws before the view exists.
 */
package kotlinx.android.synthetic.main.pg_activity_layout

import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import nl.wellaria.vlaanderen.R

val Fragment.pg_switch: SwitchCompat
    get() = requireView().findViewById<SwitchCompat>(R.id.pg_switch)!!

val Fragment.minimal_age_container: LinearLayout
    get() = requireView().findViewById<LinearLayout>(R.id.minimal_age_container)!!

val Fragment.minimal_age_text: TextView
    get() = requireView().findViewById<TextView>(R.id.minimal_age_text)!!

val Fragment.pg_spinner: Spinner
    get() = requireView().findViewById<Spinner>(R.id.pg_spinner)!!

/**
 * Shares its name with the Activity progress_bar properties, but this one reads from the
 * fragment's view.
 */
val Fragment.progress_bar: ProgressBar
    get() = requireView().findViewById<ProgressBar>(R.id.progress_bar)!!
