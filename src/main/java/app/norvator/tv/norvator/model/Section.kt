/*
 * Titled, grouped list of items with an optional "more" click handler.
 */
package app.norvator.tv.norvator.model

import android.view.View

open class Section<T>(
    val title: String, val group: Int,
    val onMoreClicked: View.OnClickListener?,
    val dataModel: List<T>?
) {
    /**
     * Title-only section: group 0, no handler, no data.
     */
    constructor(title: String) : this(title, 0, null, null)
}
