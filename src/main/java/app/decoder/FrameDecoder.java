/*
 * Declares a decoder that steps through frames of encoded data held in a ByteBuffer and returns
 * them as bitmaps, with a nested provider from which bitmaps and byte or int arrays are requested
 * by size and to which they are handed back.
 */
package app.decoder;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.nio.ByteBuffer;

public interface FrameDecoder {
    interface BitmapProvider {
        @NonNull
        Bitmap getBitmap(int width, int height, @NonNull Bitmap.Config config);

        @NonNull
        byte[] getByteArray(int byteCount);

        @NonNull
        int[] getIntArray(int byteCount);

        void putByteArray(@NonNull byte[] byteArray);

        void putIntArray(@NonNull int[] bytes);

        void putBitmap(@NonNull Bitmap bitmap);
    }

    int getByteSize();

    int getFrameCount();

    int getLoopCount();

    int getCurrentFrameIndex();

    void advance();

    void clear();

    void resetFrameIndex();

    @NonNull
    ByteBuffer getData();

    /**
     * Nullable, so callers must handle getting no frame.
     */
    @Nullable
    Bitmap getNextFrame();

    void setBitmapConfig(@NonNull Bitmap.Config config);
}
