package app.glide.loaders;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.data.j_2;

import d6.m_2;
import d6.n_2;
import d6.o_2;
import d6.r_2;

import java.io.InputStream;

import w5.h_2;

public class HttpUrlLoader implements n_2<d6.g_2, InputStream> {
    public static final w5.g_2<Integer> TIMEOUT = w5.g_2.f("com.bumptech.glide.load.model.stream.HttpGlideUrlLoader.Timeout", 2500);
    @Nullable
    private final m_2<d6.g_2, d6.g_2> modelCache;

    public HttpUrlLoader(@Nullable m_2<d6.g_2, d6.g_2> modelCache) {
        this.modelCache = modelCache;
    }

    @Override
    public n_2.a_2<InputStream> b(@NonNull d6.g_2 model, int width, int height, @NonNull h_2 options) {
        m_2<d6.g_2, d6.g_2> modelCache = this.modelCache;
        // Reuse an equal cached model instance when one is present.
        if (modelCache != null) {
            // The lookup and the store both use 0 for width and height, so one entry serves every
            // requested size.
            d6.g_2 cachedModel = modelCache.a(model, 0, 0);
            if (cachedModel == null) {
                // On a miss the model is stored as its own value, so later equal models resolve to
                // this first instance.
                this.modelCache.b(model, 0, 0, model);
            } else {
                model = cachedModel;
            }
        }

        // The timeout is read from options for each request. The same model object also becomes
        // the key of the result.
        int timeout = options.c(TIMEOUT).intValue();
        return new n_2.a_2<>(model, new j_2(model, timeout));
    }

    @Override
    public boolean a(@NonNull d6.g_2 model) {
        return true;
    }

    public static class HttpUrlLoaderFactory implements o_2<d6.g_2, InputStream> {
        /**
         * One cache, built with 500L, belongs to the factory and is shared by every loader it
         * creates.
         */
        private final m_2<d6.g_2, d6.g_2> modelCache = new m_2<>(500L);

        @Override
        public void a() {
        }

        @Override
        @NonNull
        public n_2<d6.g_2, InputStream> c(r_2 multiFactory) {
            return new HttpUrlLoader(modelCache);
        }
    }
}
