package app.drawable;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import com.bumptech.glide.util.Preconditions;

public abstract class DrawableResource<T extends Drawable> implements com.bumptech.glide.load.engine.Resource<T>, com.bumptech.glide.load.engine.Initializable {
    protected final T drawable;

    public DrawableResource(T drawable) {
        this.drawable = Preconditions.checkNotNull(drawable);
    }

    // Hands out a fresh copy from the constant state when one is available.
    @Override
    @NonNull
    public final T get() {
        Drawable.ConstantState constantState = this.drawable.getConstantState();
        if (constantState == null) {
            // Without a constant state, every caller receives this same drawable object.
            return this.drawable;
        }
        return (T) constantState.newDrawable();
    }

    @Override
    public void initialize() {
        // Prepares the backing bitmap before first draw. Only BitmapDrawable and GifDrawable are
        // handled; any other drawable type is left alone.
        T current = this.drawable;
        if (current instanceof BitmapDrawable) {
            ((BitmapDrawable) current).getBitmap().prepareToDraw();
        } else {
            if (current instanceof com.bumptech.glide.load.resource.gif.GifDrawable) {
                ((com.bumptech.glide.load.resource.gif.GifDrawable) current).getFirstFrame().prepareToDraw();
            }
        }
    }
}
