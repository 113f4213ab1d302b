/*
 * Finds the library RecyclerView in the fragment's view, and throws while that view is not
 * created.
 */
package kotlinx.android.synthetic.main.fragment_library

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import nl.wellaria.vlaanderen.R

val Fragment.library_recycler_view: RecyclerView
    get() = requireView().findViewById<RecyclerView>(R.id.library_recycler_view)!!
