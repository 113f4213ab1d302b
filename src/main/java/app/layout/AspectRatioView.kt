/*
 * Hands a view's context, measured size and requestLayout to its AspectRatioDelegate;
 * setAspectRatio forwards a ratio there and returns the view for chaining.
 */
package app.layout

import android.content.Context

public interface AspectRatioView {

  public fun getContext(): Context
  public fun getMeasuredWidth(): Int
  public fun getMeasuredHeight(): Int
  public fun requestLayout()

  public fun getDelegate(): AspectRatioDelegate

  public object AspectRatioViewHelper {
    public fun AspectRatioView.setAspectRatio(ratio: Float): AspectRatioView {
      getDelegate().setRatio(ratio)
      return this
    }
  }

}
