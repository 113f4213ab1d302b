package imageview;

/**
 * A callback that receives the width and height of a target once they are known.
 */
public interface SizeReadyCallback {

  /**
   * Called when the size of the target is known.
   *
   * @param width  The width of the target in pixels.
   * @param height The height of the target in pixels.
   */
  void onSizeReady(int width, int height);
}
