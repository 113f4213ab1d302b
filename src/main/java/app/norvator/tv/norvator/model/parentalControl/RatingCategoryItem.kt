package app.norvator.tv.norvator.model.parentalControl

/** A rating advisory: its translation key and, when it has one, its icon glyph code. */
data class RatingCategoryItem(
    val label: String,
    val icon: String? = null
)
