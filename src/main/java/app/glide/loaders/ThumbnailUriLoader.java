package app.glide.loaders;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.resource.bitmap.i0_2;

import d6.n_2;
import d6.o_2;
import d6.r_2;

import java.io.InputStream;

import w5.h_2;

public class ThumbnailUriLoader implements n_2<Uri, InputStream> {
    private final Context context;

    public ThumbnailUriLoader(Context context) {
        // The application context is kept so the loader does not hold on to the caller's context.
        this.context = context.getApplicationContext();
    }

    // True only when the option is set to -1.
    private boolean isUnlimited(h_2 options) {
        Long limit = options.c(i0_2.a);
        return limit != null && limit.longValue() == -1;
    }

    @Override
    @Nullable
    public n_2.a_2<InputStream> b(@NonNull Uri uri, int width, int height, @NonNull h_2 options) {
        // Both checks must pass: x5.b_2.d must accept the size and the i0_2.a option must be
        // exactly -1. An unset option or any other value yields null.
        if (x5.b_2.d(width, height) && isUnlimited(options)) {
            return new n_2.a_2<>(new q6.b_2(uri), x5.c_2.g(this.context, uri));
        }
        return null;
    }

    @Override
    public boolean a(@NonNull Uri uri) {
        return x5.b_2.c(uri);
    }

    public static class ThumbnailUriLoaderFactory implements o_2<Uri, InputStream> {
        private final Context context;

        public ThumbnailUriLoaderFactory(Context context) {
            this.context = context;
        }

        @Override
        public void a() {
        }

        @Override
        @NonNull
        public n_2<Uri, InputStream> c(r_2 multiFactory) {
            return new ThumbnailUriLoader(this.context);
        }
    }
}
