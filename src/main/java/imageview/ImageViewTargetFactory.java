package imageview;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import com.bumptech.glide.request.target.ViewTarget;

import androidx.annotation.NonNull;

public class ImageViewTargetFactory {

  /**
   * Returns a new {@link ViewTarget} for the given {@link ImageView} and class: a
   * {@link BitmapImageViewTarget} for {@link android.graphics.Bitmap}, or a
   * {@link DrawableImageViewTarget} for {@link Drawable} and its subclasses.
   *
   * @param view  The view we want to return a {@link Target} for.
   * @param clazz The class we want to return a {@link Target} for.
   * @throws IllegalArgumentException if {@code clazz} is neither of these.
   */
  @SuppressWarnings("unchecked")
  @NonNull
  public <Z> ViewTarget<ImageView, Z> buildTarget(@NonNull ImageView view,
      @NonNull Class<Z> clazz) {
    // Bitmap is matched exactly. The unchecked casts hold because clazz is, or extends, the
    // resource type of the returned target.
    if (Bitmap.class.equals(clazz)) {
      return (ViewTarget<ImageView, Z>) new BitmapImageViewTarget(view);
    } else if (Drawable.class.isAssignableFrom(clazz)) {
      return (ViewTarget<ImageView, Z>) new DrawableImageViewTarget(view);
    } else {
      throw new IllegalArgumentException(
          "Unhandled class: " + clazz + ", try .as*(Class).transcode(ResourceTranscoder)");
    }
  }
}
