/*
 * Keeps the card at a fixed width-to-height ratio by measuring it twice. The first pass measures
 * it normally against the parent's specs. The second pass fixes both sides to the size that
 * AspectRatioDelegate.computeSize returns. The delegate is built from this view and its XML
 * attributes, and it holds the ratio that setAspectRatio changes.
 */
package app.norvator.tv.norvator.common.ui.tvapi

import android.content.Context
import android.util.AttributeSet
import android.view.View
import app.layout.AspectRatioDelegate
import app.layout.AspectRatioView
import com.google.android.material.card.MaterialCardView

/** A card that keeps its width and height at the ratio set in XML or through setAspectRatio. */
class AspectRatioCardLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : MaterialCardView(context, attrs, defStyleAttr), AspectRatioView {

    /**
     * readAttributes runs once, during construction, so a ratio from XML is in place before the
     * first measure.
     */
    private val aspectRatioDelegate = AspectRatioDelegate(this, attrs).also { it.readAttributes() }

    override fun getDelegate(): AspectRatioDelegate = aspectRatioDelegate

    fun setAspectRatio(ratio: Float) = aspectRatioDelegate.setRatio(ratio)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // This normal pass gives the card a measured size from the parent's specs before
        // computeSize is asked for the final one.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val size = aspectRatioDelegate.computeSize()
        // With EXACTLY specs, the card and its children are laid out at exactly the computed width
        // and height.
        super.onMeasure(
            View.MeasureSpec.makeMeasureSpec(size.width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(size.height, View.MeasureSpec.EXACTLY)
        )
    }
}
