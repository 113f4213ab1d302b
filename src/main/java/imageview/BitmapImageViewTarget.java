package imageview;

import android.graphics.Bitmap;
import android.widget.ImageView;
import com.bumptech.glide.request.target.ImageViewTarget;

/**
 * An {@link ImageViewTarget} that sets a
 * {@link android.graphics.Bitmap} on its view.
 */
public class BitmapImageViewTarget extends ImageViewTarget<Bitmap> {

  public BitmapImageViewTarget(ImageView view) {
    super(view);
  }

  @Override
  protected void setResource(Bitmap resource) {
    // Replaces whatever the view currently shows with the loaded bitmap.
    view.setImageBitmap(resource);
  }
}
