package app.norvator.tv.norvator.model.text.style

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

/** A clickable span that keeps the text's own style (no underline) and runs [onClick]. */
class NorvatorClickableSpan(private val onClick: () -> Unit) : ClickableSpan() {
    override fun onClick(widget: View) = onClick()

    override fun updateDrawState(ds: TextPaint) {
        ds.isUnderlineText = false
    }
}
