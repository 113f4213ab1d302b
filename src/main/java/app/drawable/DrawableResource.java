package app.drawable;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import r6.j_2;

public abstract class DrawableResource<T extends Drawable> implements y5.c_2<T>, y5.b_2 {
    protected final T drawable;

    public DrawableResource(T drawable) {
        this.drawable = (T) j_2.d(drawable);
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
        // Prepares the backing bitmap before first draw. Only BitmapDrawable and j6.c_2 are
        // handled; any other drawable type is left alone.
        T current = this.drawable;
        if (current instanceof BitmapDrawable) {
            ((BitmapDrawable) current).getBitmap().prepareToDraw();
        } else {
            if (current instanceof j6.c_2) {
                ((j6.c_2) current).e().prepareToDraw();
            }
        }
    }
}
