package app.settings.ui

import android.view.View
import kotlinx.coroutines.flow.FlowCollector

class VisibilityCollector(
    private val view: View,
    private val onClick: (String) -> Unit,
) : FlowCollector<String?> {
    override suspend fun emit(value: String?) {
        // Null hides the view; a non-null URL replaces the click listener, so clicks use the
        // latest URL.
        view.visibility = if (value != null) View.VISIBLE else View.GONE
        value?.let { url ->
            view.setOnClickListener { _: View -> onClick(url) }
        }
    }
}
