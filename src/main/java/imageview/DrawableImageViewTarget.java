package imageview;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import com.bumptech.glide.request.target.ImageViewTarget;

import androidx.annotation.Nullable;

/**
 * An {@link ImageViewTarget} that sets a
 * {@link Drawable} on its view.
 */
public class DrawableImageViewTarget extends ImageViewTarget<Drawable> {

  public DrawableImageViewTarget(ImageView view) {
    super(view);
  }

  @Override
  protected void setResource(@Nullable Drawable resource) {
    // A null resource is passed through, and ImageView.setImageDrawable treats null as clearing
    // the image.
    view.setImageDrawable(resource);
  }
}
