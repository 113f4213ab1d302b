package app.glide.loaders;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;

import d6.n_2;
import d6.o_2;
import d6.r_2;

import java.io.InputStream;

import w5.h_2;

public class ContentUriLoader implements n_2<Uri, InputStream> {
    private final Context context;

    public ContentUriLoader(Context context) {
        // Keeps the application context instead of the one passed in, so the loader never holds an
        // Activity alive.
        this.context = context.getApplicationContext();
    }

    @Override
    public n_2.a_2<InputStream> b(@NonNull Uri uri, int width, int height,
            @NonNull h_2 options) {
        // Returns null when x5.b_2.d rejects the requested width and height. The Uri itself is
        // wrapped as the result key.
        return x5.b_2.d(width, height) ? new n_2.a_2<>(new q6.b_2(uri), x5.c_2.f(this.context, uri)) : null;
    }

    @Override
    public boolean a(@NonNull Uri uri) {
        return x5.b_2.a(uri);
    }

    public static class ContentUriLoaderFactory implements o_2<Uri, InputStream> {
        private final Context context;

        public ContentUriLoaderFactory(Context context) {
            this.context = context;
        }

        @Override
        public void a() {
        }

        @Override
        @NonNull
        public n_2<Uri, InputStream> c(r_2 multiFactory) {
            return new ContentUriLoader(this.context);
        }
    }
}
