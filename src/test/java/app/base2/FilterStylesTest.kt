/*
 * Checks, under Robolectric with a plain Application, that the filter text styling extensions set
 * the app's typeface, text sizes, colours, height and padding.
 */
package app.base2

import android.app.Application
import android.graphics.Typeface
import android.widget.TextView
import androidx.core.content.ContextCompat
import nl.wellaria.vlaanderen.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FilterStylesTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun highlightedAndNormalFiltersTakeTheAppsDimensionsAndColours() {
        val resources = context.resources
        // Each extension returns the styled TextView, so its properties are read straight off the
        // result.
        val highlighted = TextView(context).highlightFilter()
        assertEquals(Typeface.DEFAULT_BOLD, highlighted.typeface)
        assertEquals(resources.getDimension(R.dimen.text_size_filter_highlighted), highlighted.textSize, 0.01f)
        assertEquals(ContextCompat.getColor(context, R.color.titleColor), highlighted.currentTextColor)

        val normal = TextView(context).normalFilter()
        assertEquals(resources.getDimension(R.dimen.text_size_filter_normal), normal.textSize, 0.01f)
        assertEquals(ContextCompat.getColor(context, R.color.secondaryText), normal.currentTextColor)
        // Checks the relation itself, whatever the dimension values are: a normal filter must stay
        // smaller than a highlighted one.
        assertTrue(normal.textSize < highlighted.textSize)
    }

    @Test
    fun filterLayoutPadsWithTheSpaceDimension() {
        val view = TextView(context).applyFilterLayout(40)
        val space = context.resources.getDimension(R.dimen.space).toInt()
        assertEquals(40, view.layoutParams.height)
        assertEquals(space, view.paddingLeft)
        // A zero space dimension would make the padding check pass trivially, so it must be
        // positive.
        assertTrue(space > 0)
    }
}
