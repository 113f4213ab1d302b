package res

import nl.wellaria.vlaanderen.R

/** The view ids that the collection screen looks up. */
object ViewIds {
    @JvmField val content = R.id.content
    @JvmField val emptyText = R.id.emptyText
    @JvmField val tabLayout = R.id.tabLayout
    @JvmField val viewPager = R.id.viewPager
}
