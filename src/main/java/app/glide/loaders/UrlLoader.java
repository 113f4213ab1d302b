package app.glide.loaders;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.io.InputStream;
import java.net.URL;

import com.bumptech.glide.load.Options;

public class UrlLoader implements ModelLoader<URL, InputStream> {
    private final ModelLoader<com.bumptech.glide.load.model.GlideUrl, InputStream> glideUrlLoader;

    public UrlLoader(ModelLoader<com.bumptech.glide.load.model.GlideUrl, InputStream> glideUrlLoader) {
        this.glideUrlLoader = glideUrlLoader;
    }

    @Override
    public ModelLoader.LoadData<InputStream> buildLoadData(@NonNull URL url, int width, int height, @NonNull Options options) {
        // Wraps the URL in a GlideUrl and delegates, so all further handling is left to the delegate
        // loader.
        return this.glideUrlLoader.buildLoadData(new com.bumptech.glide.load.model.GlideUrl(url), width, height, options);
    }

    @Override
    public boolean handles(@NonNull URL url) {
        return true;
    }

    public static class UrlLoaderFactory implements ModelLoaderFactory<URL, InputStream> {
        @Override
        public void teardown() {
        }

        @Override
        @NonNull
        public ModelLoader<URL, InputStream> build(MultiModelLoaderFactory multiFactory) {
            // The delegate is the loader registered for GlideUrl to InputStream, looked up once when
            // this loader is built.
            return new UrlLoader(multiFactory.build(com.bumptech.glide.load.model.GlideUrl.class, InputStream.class));
        }
    }
}
