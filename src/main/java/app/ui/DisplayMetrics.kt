/*
 * Width in dp is pixels divided by density, and any width above 600 dp counts as a tablet.
 */
package app.ui

import android.util.DisplayMetrics

fun DisplayMetrics.widthDP(): Float = widthPixels / density

fun DisplayMetrics.isTablet(): Boolean = widthDP() > 600
