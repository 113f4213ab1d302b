/*
 * Lets Glide read a thumbnail frame of a MediaStore video Uri as an InputStream. handles() accepts
 * only MediaStore video Uris, and buildLoadData returns a video thumbnail fetcher only when its
 * checks pass. The nested factory makes a new loader on each build call, using the Context it was
 * given.
 */
package app.glide.loaders;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.resource.bitmap.VideoDecoder;

import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.io.InputStream;

import com.bumptech.glide.load.Options;

public class ThumbnailUriLoader implements ModelLoader<Uri, InputStream> {
    private final Context context;

    public ThumbnailUriLoader(Context context) {
        // Holds the application context instead of the caller's, so the loader does not keep an
        // Activity or other short-lived Context reachable.
        this.context = context.getApplicationContext();
    }

    // True only when the option is set to -1.
    private boolean isUnlimited(Options options) {
        // A missing option reads as null, which the null check turns into false instead of an
        // unboxing exception.
        Long limit = options.get(VideoDecoder.TARGET_FRAME);
        return limit != null && limit.longValue() == -1;
    }

    @Override
    @Nullable
    public ModelLoader.LoadData<InputStream> buildLoadData(@NonNull Uri uri, int width, int height, @NonNull Options options) {
        // Both checks must pass: MediaStoreUtil.isThumbnailSize must accept the size and the VideoDecoder.TARGET_FRAME option must be
        // exactly -1. An unset option or any other value yields null.
        if (com.bumptech.glide.load.data.mediastore.MediaStoreUtil.isThumbnailSize(width, height) && isUnlimited(options)) {
            // The key wraps only the Uri; width, height and options do not enter it.
            return new ModelLoader.LoadData<>(new com.bumptech.glide.signature.ObjectKey(uri), com.bumptech.glide.load.data.mediastore.ThumbFetcher.buildVideoFetcher(this.context, uri));
        }
        return null;
    }

    @Override
    public boolean handles(@NonNull Uri uri) {
        return com.bumptech.glide.load.data.mediastore.MediaStoreUtil.isMediaStoreVideoUri(uri);
    }

    public static class ThumbnailUriLoaderFactory implements ModelLoaderFactory<Uri, InputStream> {
        private final Context context;

        public ThumbnailUriLoaderFactory(Context context) {
            this.context = context;
        }

        @Override
        public void teardown() {
        }

        @Override
        @NonNull
        public ModelLoader<Uri, InputStream> build(MultiModelLoaderFactory multiFactory) {
            return new ThumbnailUriLoader(this.context);
        }
    }
}
