/*
 * Glide decoder that turns a Drawable into a Drawable resource without transforming it.
 */
package app.drawable;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;

public class DrawableResourceDecoder implements ResourceDecoder<Drawable, Drawable> {
    @Override
    @Nullable
    public com.bumptech.glide.load.engine.Resource<Drawable> decode(@NonNull Drawable drawable, int width, int height, @NonNull Options options) {
        // Width, height and options are ignored, so no scaling happens and the incoming drawable
        // is wrapped as it is.
        return SimpleDrawableResource.create(drawable);
    }

    @Override
    public boolean handles(@NonNull Drawable drawable, @NonNull Options options) {
        // Every drawable is accepted, whatever the options.
        return true;
    }
}
