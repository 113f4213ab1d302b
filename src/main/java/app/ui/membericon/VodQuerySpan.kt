/*
 * A clickable text span that opens a screen for a VOD query. A genres query opens the main
 * activity's library component with the query preselected as a filter. Any other query opens field
 * search with the whole query and the current screen name.
 */
package app.ui.membericon

import android.content.Intent
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import app.norvator.tv.norvator.field_search.FieldSearchActivity
import app.norvator.tv.norvator.model.tvapi.ComponentType
import app.norvator.tv.norvator.model.vod.VodQuery
import app.norvator.tv.norvator.tvapi.TVApiMainActivity
import app.util.getScreenName

class VodQuerySpan(private val vodQuery: VodQuery, private val onDemandComponentID: String) : ClickableSpan() {
    override fun updateDrawState(ds: TextPaint) {
        // Leaves the span text unstyled (no underline or link color).
    }

    override fun onClick(widget: View) {
        // Only a label exactly equal to this key takes the library route.
        if (vodQuery.label == "sg.ui.details.genres") {
            widget.context.startActivity(Intent(widget.context, TVApiMainActivity::class.java).apply {
                // SINGLE_TOP reuses the main activity when it is already on top instead of
                // stacking another instance.
                flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
                putExtra("component_type", ComponentType.LIBRARY)
                putExtra("component_id", onDemandComponentID)
                putExtra("selected_filter", vodQuery.query)
            })
        } else {
            widget.context.startActivity(Intent(widget.context, FieldSearchActivity::class.java).apply {
                putExtra("extra_query", vodQuery)
                putExtra("page_id", widget.context.getScreenName())
            })
        }
    }
}
