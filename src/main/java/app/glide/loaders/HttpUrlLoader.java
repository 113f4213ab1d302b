/*
 * Loads GlideUrl models as InputStreams over HTTP through Glide's HttpUrlFetcher. The nested
 * factory owns one ModelCache sized 500 and passes it to each loader it builds, so all those
 * loaders share it. buildLoadData swaps an incoming model for an equal cached one, then reads the
 * TIMEOUT option to set up the fetcher.
 */
package app.glide.loaders;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.data.HttpUrlFetcher;

import com.bumptech.glide.load.model.ModelCache;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.io.InputStream;

import com.bumptech.glide.load.Options;

public class HttpUrlLoader implements ModelLoader<com.bumptech.glide.load.model.GlideUrl, InputStream> {
    /**
     * Timeout handed to HttpUrlFetcher, 2500 by default; as a memory option it does not take part
     * in disk cache keys.
     */
    public static final com.bumptech.glide.load.Option<Integer> TIMEOUT = com.bumptech.glide.load.Option.memory("com.bumptech.glide.load.model.stream.HttpGlideUrlLoader.Timeout", 2500);
    @Nullable
    private final ModelCache<com.bumptech.glide.load.model.GlideUrl, com.bumptech.glide.load.model.GlideUrl> modelCache;

    public HttpUrlLoader(@Nullable ModelCache<com.bumptech.glide.load.model.GlideUrl, com.bumptech.glide.load.model.GlideUrl> modelCache) {
        this.modelCache = modelCache;
    }

    @Override
    public ModelLoader.LoadData<InputStream> buildLoadData(@NonNull com.bumptech.glide.load.model.GlideUrl model, int width, int height, @NonNull Options options) {
        ModelCache<com.bumptech.glide.load.model.GlideUrl, com.bumptech.glide.load.model.GlideUrl> modelCache = this.modelCache;
        // Reuse an equal cached model instance when one is present.
        if (modelCache != null) {
            // Width and height are fixed at 0, so the cache is keyed on the model alone: a 100x100
            // request and a 400x400 request for the same URL hit the same entry.
            com.bumptech.glide.load.model.GlideUrl cachedModel = modelCache.get(model, 0, 0);
            if (cachedModel == null) {
                // The first time a model is seen, it is stored as its own canonical instance, and
                // later equal models are replaced by it.
                this.modelCache.put(model, 0, 0, model);
            } else {
                model = cachedModel;
            }
        }

        // Unboxed without a null check; TIMEOUT has a default, so get returns 2500 when the
        // request sets nothing.
        int timeout = options.get(TIMEOUT).intValue();
        return new ModelLoader.LoadData<>(model, new HttpUrlFetcher(model, timeout));
    }

    @Override
    public boolean handles(@NonNull com.bumptech.glide.load.model.GlideUrl model) {
        return true;
    }

    public static class HttpUrlLoaderFactory implements ModelLoaderFactory<com.bumptech.glide.load.model.GlideUrl, InputStream> {
        private final ModelCache<com.bumptech.glide.load.model.GlideUrl, com.bumptech.glide.load.model.GlideUrl> modelCache = new ModelCache<>(500L);

        @Override
        public void teardown() {
        }

        @Override
        @NonNull
        public ModelLoader<com.bumptech.glide.load.model.GlideUrl, InputStream> build(MultiModelLoaderFactory multiFactory) {
            return new HttpUrlLoader(modelCache);
        }
    }
}
