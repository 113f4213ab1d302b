package app.norvator.tv.norvator.common.ui.seekbar

import android.content.Context
import android.util.AttributeSet
import com.github.rubensousa.previewseekbar.PreviewSeekBar

/**
 * The players' seek bar: a preview seek bar whose scrub listeners follow the user's drags.
 */
class CustomSeekBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.appcompat.R.attr.seekBarStyle
) : PreviewSeekBar(context, attrs, defStyleAttr)
