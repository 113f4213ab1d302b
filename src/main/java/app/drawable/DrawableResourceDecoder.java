package app.drawable;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import w5.h_2;
import w5.j_2;

public class DrawableResourceDecoder implements j_2<Drawable, Drawable> {
    @Override
    @Nullable
    public y5.c_2<Drawable> a(@NonNull Drawable drawable, int i, int j, @NonNull h_2 options) {
        // Wraps the drawable unchanged; the width, height and options arguments are ignored.
        return SimpleDrawableResource.create(drawable);
    }

    @Override
    public boolean b(@NonNull Drawable drawable, @NonNull h_2 options) {
        // Accepts every drawable regardless of options.
        return true;
    }
}
