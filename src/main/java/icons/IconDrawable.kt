package icons

import android.content.Context
import android.graphics.drawable.Drawable
import app.showcase.FontDrawable

/** The icon-font glyph [code] as a drawable. */
fun getIconDrawable(context: Context, code: String): Drawable =
    FontDrawable.FontDrawableBuilder(context, code).build()
