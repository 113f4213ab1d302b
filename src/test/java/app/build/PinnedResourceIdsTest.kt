/*
 * Resolves ids from R classes and from numeric constants to their type and entry names, and
 * compares them with the expected names.
 */
package app.build

import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The tree's own R classes hold fixed ids; the compiled resources must carry those names there. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PinnedResourceIdsTest {
    private val resources = RuntimeEnvironment.getApplication().resources

    @Test
    fun theTreesOwnRClassesNameTheirResources() {
        // Library R fields are resolved through the app's resources, so they must map to the same
        // entries there.
        assertEquals("attr/fastScrollEnabled", name(androidx.recyclerview.R.attr.fastScrollEnabled))
        assertEquals("attr/spanCount", name(androidx.recyclerview.R.attr.spanCount))
        assertEquals("dimen/fastscroll_margin", name(androidx.recyclerview.R.dimen.fastscroll_margin))
        assertEquals(
            "id/item_touch_helper_previous_elevation",
            name(androidx.recyclerview.R.id.item_touch_helper_previous_elevation)
        )
        assertEquals("id/view_tree_lifecycle_owner", name(androidx.lifecycle.runtime.R.id.view_tree_lifecycle_owner))
    }

    @Test
    fun numericIdsInTheCodeNameTheirResources() {
        // Only the resolved resource is checked, not the field name: stringNegative must name a
        // style.
        assertEquals("color/form_end_icon", name(resourceids.StyleIds.styleResId))
        assertEquals("dimen/size_large", name(resourceids.DimenIds.sizeLarge))
        assertEquals("style/TabText.Selected", name(resourceids.StringIds.stringNegative))
    }

    /**
     * getResourceTypeName and getResourceEntryName throw Resources.NotFoundException for an id
     * with no resource, which fails the test instead of returning a wrong name.
     */
    private fun name(id: Int) = resources.getResourceTypeName(id) + "/" + resources.getResourceEntryName(id)
}
