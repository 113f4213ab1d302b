/*
 * Minimal Drawable resource for Glide; create is the only way to make one, because the constructor
 * is private.
 */
package app.drawable;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

final class SimpleDrawableResource extends DrawableResource<Drawable> {
    private SimpleDrawableResource(Drawable drawable) {
        super(drawable);
    }

    @Nullable
    static com.bumptech.glide.load.engine.Resource<Drawable> create(@Nullable Drawable drawable) {
        // A null drawable yields a null resource instead of reaching the superclass's non-null
        // check.
        if (drawable != null) {
            return new SimpleDrawableResource(drawable);
        }
        return null;
    }

    @Override
    @NonNull
    public Class<Drawable> getResourceClass() {
        // Reports the drawable's runtime class, such as BitmapDrawable, cast to Class<Drawable>.
        return (Class<Drawable>) this.drawable.getClass();
    }

    // Estimated as four bytes per pixel, never less than one.
    @Override
    public int getSize() {
        // A 100x50 drawable gives 20000. A drawable reporting -1 for width and 50 for height gives
        // -200, which is raised to 1.
        return Math.max(1, this.drawable.getIntrinsicWidth() * this.drawable.getIntrinsicHeight() * 4);
    }

    @Override
    public void recycle() {
    }
}
