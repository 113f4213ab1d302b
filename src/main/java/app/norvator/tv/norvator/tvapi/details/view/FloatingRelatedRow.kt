/*
 * Shows a horizontally scrollable row of uppercase text items built from a RowSelectionModel,
 * marking the selected key and reporting clicks and scroll offsets through a RowCallback. bindData
 * rebuilds every item on each call and then restores the scroll offset that the callback holds.
 * The scroll listener is detached while that offset is restored, so the programmatic scroll is not
 * reported back as a user scroll.
 */
package app.norvator.tv.norvator.tvapi.details.view

import app.adapter.item.ListItem
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import app.details.RowSelectionModel
import app.ui.imageoverlay.applyTextStyle
import app.ui.imageoverlay.matchWidthWrapHeight
import java.util.Locale
import nl.wellaria.vlaanderen.R

class FloatingRelatedRow @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearLayout(context, attrs, defStyleAttr) {
    interface RowCallback {
        fun onItemSelected(key: String)
        fun onItemsLoaded(itemData: ListItem<RowSelectionModel>)
        fun onScrolled(dx: Int, dy: Int)
        /**
         * Horizontal offset to restore after binding; null leaves the scroll where it is.
         */
        val scrollPosition: Int?
    }

    private val container: LinearLayout
    private val horizontalScrollView: HorizontalScrollView
    private var callback: RowCallback? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.related_rows_item, this, true)
        this.matchWidthWrapHeight()
        background = ColorDrawable(ContextCompat.getColor(context, R.color.background))
        container = findViewById(R.id.row_container)!!
        horizontalScrollView = findViewById(R.id.horizontal_scroll_view)!!
        bindScrollListener()
    }

    private fun bindScrollListener() {
        horizontalScrollView.setOnScrollChangeListener(::onScrollChanged)
    }

    /**
     * Android passes the new scrollX and scrollY here rather than deltas, so onScrolled receives
     * the absolute horizontal offset as dx and always 0 vertically.
     */
    private fun onScrollChanged(view: View, dx: Int, dy: Int, oldX: Int, oldY: Int) {
        callback?.onScrolled(dx, 0)
    }

    /**
     * Each call creates a new themed TextView with a generated id; a click forwards only the key,
     * not the label.
     */
    private fun createItemView(text: String, key: String, isSelected: Boolean, callback: RowCallback): TextView {
        val themedContext = ContextThemeWrapper(context, R.style.TextBig_Select)
        val itemView = AppCompatTextView(themedContext)
        itemView.id = View.generateViewId()
        itemView.applyTextStyle(R.style.TextBig_Select)
        itemView.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Locale.ROOT keeps the uppercasing independent of the device language.
        itemView.text = text.uppercase(Locale.ROOT)
        itemView.isSelected = isSelected
        itemView.setOnClickListener { onItemClicked(callback, key, it) }
        return itemView
    }

    private fun onItemClicked(callback: RowCallback, key: String, it: View) {
        callback.onItemSelected(key)
    }

    private fun restoreScrollPosition() {
        callback?.scrollPosition?.let {
            horizontalScrollView.scrollTo(it, 0)
        }
        bindScrollListener()
    }

    fun bindData(
        data: RowSelectionModel,
        callback: RowCallback
    ) {
        this.callback = callback
        // Earlier items are removed, so rebinding replaces the row instead of appending to it.
        container.removeAllViews()
        val selectedKey = data.selectedRow
        for ((key, label) in data.rows) {
            val v = createItemView(label, key, isSelected = key == selectedKey, callback)
            container.addView(v)
        }
        scrollToSelectedItem()
    }

    /**
     * Restores the offset given by callback.scrollPosition, not the position of the selected item.
     */
    fun scrollToSelectedItem() {
        horizontalScrollView.setOnScrollChangeListener(null)
        // Posting delays the scroll until the new items have been laid out; restoreScrollPosition
        // reattaches the listener after scrolling.
        horizontalScrollView.post {
            restoreScrollPosition()
        }
    }
}
