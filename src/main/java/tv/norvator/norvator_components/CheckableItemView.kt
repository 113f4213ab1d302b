/*
 * A horizontal row showing a name and a check icon, whose look switches between checked and
 * unchecked. The constructor pads the row, inflates its layout into itself and looks up both
 * children. setFonts only stores typefaces, which take effect at the next setChecked call, so
 * fonts must be set before the checked state for them to show.
 */
package tv.norvator.norvator_components

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import nl.wellaria.vlaanderen.R

class CheckableItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(
    context,
    attrs,
    defStyleAttr
) {

    private val itemName: TextView
    private val checkedIcon: FontImageView
    private var isChecked = false
    private var boldFont: Typeface? = null
    private var regularFont: Typeface? = null

    init {
        val horizontalPadding = resources.getDimensionPixelSize(R.dimen.semantic_60p)
        val verticalPadding = resources.getDimensionPixelSize(R.dimen.semantic_35p)
        // Padding is set on this container, so it surrounds the inflated children.
        setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding)
        View.inflate(context, R.layout.checkable_item_view, this)
        orientation = HORIZONTAL
        // The !! makes construction throw if the inflated layout lacks either id.
        itemName = findViewById(R.id.item_name)!!
        checkedIcon = findViewById(R.id.checked_icon)!!
    }

    fun setChecked(value: Boolean) {
        this.isChecked = value
        updateCheckedState(value)
    }

    fun setFonts(boldFont: Typeface?, regularFont: Typeface?) {
        this.boldFont = boldFont
        // Not applied to the text already shown; the typefaces are read only in
        // updateCheckedState.
        this.regularFont = regularFont
    }

    fun setItemName(name: String) {
        itemName.text = name.capitalize()
    }

    /**
     * Returns the displayed text, so it is the capitalized form of what setItemName received, or
     * empty if the text is null.
     */
    fun getItemName() = itemName.text ?: ""

    private fun updateCheckedState(checked: Boolean) {
        // The icon keeps its space when unchecked
        checkedIcon.visibility = if (checked) View.VISIBLE else View.INVISIBLE
        itemName.run {
            // Checked uses the text_30 color and the bold face. Unchecked uses the
            // unchecker_item_name color and the regular face. A face not given through setFonts is
            // passed on as null.
            if (checked) {
                setTextColor(ContextCompat.getColor(context, R.color.text_30))
                typeface = boldFont
            } else {
                setTextColor(ContextCompat.getColor(context, R.color.unchecker_item_name))
                typeface = regularFont
            }
        }
    }

}
