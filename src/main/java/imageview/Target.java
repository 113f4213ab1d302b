package imageview;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.Request;

import com.bumptech.glide.manager.LifecycleListener;

import com.bumptech.glide.request.transition.Transition;

/**
 * A target that loaded resources are delivered to.
 *
 * @param <R> The type of resource this target will receive.
 */
public interface Target<R> extends LifecycleListener {
  /**
   * Called when the resource has been loaded.
   *
   * @param resource   The loaded resource.
   * @param transition The transition to use, if any.
   */
  void onResourceReady(
      @NonNull R resource,
      @Nullable Transition<? super R> transition);

  /**
   * Called when the load for this {@link Target} has been cleared.
   *
   * @param cleared The placeholder drawable to show, if any.
   */
  void onLoadCleared(
      @Nullable Drawable cleared);

  /**
   * Called when the load for this {@link Target} has failed.
   *
   * @param errorDrawable The error drawable to show, if any.
   */
  void onLoadFailed(@Nullable Drawable errorDrawable);

  /**
   * Called when the load for this {@link Target} has started.
   *
   * @param placeholder The placeholder drawable to show, if any.
   */
  void onLoadStarted(@Nullable Drawable placeholder);

  /**
   * Reports the size of this target to the given callback.
   *
   * @param cb The callback to notify with the size.
   */
  void getSize(@NonNull SizeReadyCallback cb);

  /**
   * Withdraws a callback previously handed to getSize, so that it should no longer receive
   * onSizeReady. Call it with the same instance that was passed to getSize. Because Target extends
   * LifecycleListener, every implementation must also provide onStart, onStop and onDestroy;
   * BaseImageTarget supplies empty versions of these.
   */
  void removeCallback(@NonNull SizeReadyCallback cb);

  /**
   * Sets the {@link Request} associated with this {@link Target}.
   *
   * @param request The request, or null.
   */
  void setRequest(@Nullable Request request);

  /**
   * Returns the {@link Request} associated with this {@link Target}.
   *
   * @return The request, or null if there is none.
   */
  @Nullable
  Request getRequest();
}
