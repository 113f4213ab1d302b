package app.layout

import android.util.AttributeSet
import app.di.StyleableIds

public class AspectRatioDelegate(
  private val layout: AspectRatioView,
  private val attrs: AttributeSet?
) {
  // 0 keeps the width and derives the height, 1 keeps the height and derives the width.
  private var lock = 0
  private var ratio = 0f

  public fun readAttributes() {
    // Index 0 holds the lock and index 1 the ratio. The array is recycled after both reads.
    val array = layout.getContext().theme.obtainStyledAttributes(attrs, StyleableIds.aspectRatioAttrs, 0, 0)
    setLock(array.getInt(0, 0))
    setRatio(array.getFloat(1, 0f))
    array.recycle()
  }

  /**
   * @return the measured width and height, with one side derived from the other when [ratio] is positive
   */
  public fun computeSize(): Dimension {
    val width: Int = layout.getMeasuredWidth()
    val height: Int = layout.getMeasuredHeight()
    return when {
      // A zero or negative ratio leaves the measured size unchanged.
      ratio <= 0f -> {
        Dimension(width, height)
      }
      else -> {
        Dimension(
          when {
            // Lock 1 with height 200 and ratio 1.5 gives width 300. The result is truncated toward
            // zero.
            lock == 1 -> (height * ratio).toInt()
            else -> width
          },
          when {
            // Lock 0 with width 300 and ratio 1.5 gives height 200. Any other lock value keeps
            // both sides.
            lock == 0 -> (width / ratio).toInt()
            else -> height
          }
        )
      }
    }
  }

  public fun setLock(newLock: Int) {
    // Layout is requested only on a real change, so repeated equal values cause no extra pass.
    if (lock != newLock) {
      lock = newLock
      layout.requestLayout()
    }
  }

  public fun setRatio(newRatio: Float) {
    if (ratio != newRatio) {
      ratio = newRatio
      layout.requestLayout()
    }
  }
}
