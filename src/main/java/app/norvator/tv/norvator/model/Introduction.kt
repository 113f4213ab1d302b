package app.norvator.tv.norvator.model

import androidx.annotation.DrawableRes
import java.io.Serializable

// @formatter:off
data class Introduction(
        val title: String,
        val text: String,
        @param:DrawableRes @get:DrawableRes val background: Int) :
        Serializable
// @formatter:on
