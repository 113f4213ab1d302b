package app.glide.loaders;

import androidx.annotation.NonNull;

import d6.n_2;
import d6.o_2;
import d6.r_2;

import java.io.InputStream;
import java.net.URL;

import w5.h_2;

public class UrlLoader implements n_2<URL, InputStream> {
    private final n_2<d6.g_2, InputStream> glideUrlLoader;

    public UrlLoader(n_2<d6.g_2, InputStream> glideUrlLoader) {
        this.glideUrlLoader = glideUrlLoader;
    }

    @Override
    public n_2.a_2<InputStream> b(@NonNull URL url, int width, int height, @NonNull h_2 options) {
        // Wraps the URL in a d6.g_2 and delegates, so all further handling is left to the delegate
        // loader.
        return this.glideUrlLoader.b(new d6.g_2(url), width, height, options);
    }

    @Override
    public boolean a(@NonNull URL url) {
        return true;
    }

    public static class UrlLoaderFactory implements o_2<URL, InputStream> {
        @Override
        public void a() {
        }

        @Override
        @NonNull
        public n_2<URL, InputStream> c(r_2 multiFactory) {
            // The delegate is the loader registered for d6.g_2 to InputStream, looked up once when
            // this loader is built.
            return new UrlLoader(multiFactory.d(d6.g_2.class, InputStream.class));
        }
    }
}
