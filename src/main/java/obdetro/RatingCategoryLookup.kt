/*
 * Turns a raw advisory category name into a RatingCategoryItem through a fixed in-memory table
 * that is built once and only read afterwards.
 */
package obdetro

import app.norvator.tv.norvator.model.parentalControl.RatingCategoryItem

object RatingCategoryLookup {
    /**
     * Keys must match incoming values exactly, case included. Some entries pass a second
     * constructor argument and others rely on the single-argument form.
     */
    private val ratingCategoryItemMap = mapOf(
        "Violence" to RatingCategoryItem("sg.ui.pg.advisory.Violence", "e95e"),
        "Nudity" to RatingCategoryItem("sg.ui.pg.advisory.Nudity"),
        "Drugs" to RatingCategoryItem("sg.ui.pg.advisory.Drugs", "e95b"),
        "Horror" to RatingCategoryItem("sg.ui.pg.advisory.Horror"),
        "Vulgar" to RatingCategoryItem("sg.ui.pg.advisory.Vulgar"),
        "Dangerous" to RatingCategoryItem("sg.ui.pg.advisory.Dangerous"),
        "Stimulants" to RatingCategoryItem("sg.ui.pg.advisory.Stimulants"),
        "Addictive" to RatingCategoryItem("sg.ui.pg.advisory.Addictive"),
        "Sex" to RatingCategoryItem("sg.ui.pg.advisory.Sex", "e960"),
        "Theme" to RatingCategoryItem("sg.ui.pg.advisory.Theme"),
        "Fear" to RatingCategoryItem("sg.ui.pg.advisory.Fear", "e95d"),
        "Discrimination" to RatingCategoryItem("sg.ui.pg.advisory.Discrimination", "e95c"),
        "CoarseLanguage" to RatingCategoryItem("sg.ui.pg.advisory.CoarseLanguage", "e95f")
    )

    /**
     * Returns null for any name not in the table. For example, "violence" in lower case misses the
     * "Violence" key, so callers must handle the null case.
     */
    fun findRatingCategoryItem(value: String): RatingCategoryItem? {
        return ratingCategoryItemMap[value]
    }
}
