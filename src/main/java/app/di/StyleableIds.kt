package app.di

import nl.wellaria.vlaanderen.R

/** Attribute sets read in code: aspectRatioAttrs holds the lock (index 0) and the ratio (index 1). */
object StyleableIds {
    @JvmField
    val aspectRatioAttrs: IntArray = R.styleable.AspectRatioLayout
}
