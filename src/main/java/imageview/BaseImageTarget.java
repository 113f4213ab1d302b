package imageview;

import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

import com.bumptech.glide.request.Request;

/**
 * A base {@link Target} that stores its request and ignores lifecycle and load callbacks.
 *
 * @param <Z> The type of resource that will be received.
 */
@Deprecated
public abstract class BaseImageTarget<Z> implements Target<Z> {
  /**
   * Holds whatever was last passed to setRequest. Passing null clears it.
   */
  private Request request;

  @Override
  public void setRequest(@Nullable Request request) {
    this.request = request;
  }

  @Override
  @Nullable
  public Request getRequest() {
    return request;
  }

  /**
   * The lifecycle and load callbacks are empty, so subclasses override only the ones they need.
   */
  @Override
  public void onStart() {
    // Do nothing.
  }

  @Override
  public void onStop() {
    // Do nothing.
  }

  @Override
  public void onDestroy() {
    // Do nothing.
  }

  @Override
  public void onLoadStarted(@Nullable Drawable placeholder) {
    // Do nothing.
  }

  @Override
  public void onLoadFailed(@Nullable Drawable errorDrawable) {
    // Do nothing.
  }

  @Override
  public void onLoadCleared(@Nullable Drawable placeholder) {
    // Do nothing.
  }
}
