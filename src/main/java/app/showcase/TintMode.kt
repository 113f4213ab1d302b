package app.showcase

import android.graphics.BlendMode
import android.graphics.PorterDuff

/** A tint blend mode, as BlendMode on API 29+ and as PorterDuff.Mode below. */
enum class TintMode(val blendMode: BlendMode, val porterDuffMode: PorterDuff.Mode) {
    SRC_IN(BlendMode.SRC_IN, PorterDuff.Mode.SRC_IN)
}
