/*
 * Reads the storage screen's titles, progress bar, usage text, description and remove button from
 * the fragment's view by id, looking each one up again on every access. requireView() throws while
 * the fragment has no view, and the non-null assertion throws when the layout lacks the id.
 */
package kotlinx.android.synthetic.main.fragment_storage

import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import nl.wellaria.vlaanderen.R

val Fragment.storage_npvr_title: TextView
    get() = requireView().findViewById<TextView>(R.id.storage_npvr_title)!!

val Fragment.storage_space_title: TextView
    get() = requireView().findViewById<TextView>(R.id.storage_space_title)!!

val Fragment.storage_progress: ProgressBar
    get() = requireView().findViewById<ProgressBar>(R.id.storage_progress)!!

val Fragment.storage_used_text: TextView
    get() = requireView().findViewById<TextView>(R.id.storage_used_text)!!

val Fragment.storage_npvr_remove_title: TextView
    get() = requireView().findViewById<TextView>(R.id.storage_npvr_remove_title)!!

val Fragment.storage_npvr_description: TextView
    get() = requireView().findViewById<TextView>(R.id.storage_npvr_description)!!

val Fragment.remove_recordings_button: Button
    get() = requireView().findViewById<Button>(R.id.remove_recordings_button)!!
