/*
 * A gesture listener with no overrides, so every callback keeps SimpleOnGestureListener's default
 * behaviour.
 */
package app.player;

import android.view.GestureDetector;

public class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {}
