package app.tracing;

import androidx.annotation.NonNull;

/**
 * Helper class for an object that needs releasing: it warns when the object is used after
 * release.
 */
public abstract class ReleasableGuard {

    private static final boolean DEBUG = false;



    /**
     * Creates a new guard.
     */
    @NonNull
    public static ReleasableGuard create() {
        // Always returns an ActiveGuard, whose check throws once released.
        return new ActiveGuard();
    }

    /**
     * Sets whether the guarded object is released.
     */
    abstract void setReleased(boolean isReleased);

    /**
     * Checks if the object is not released.
     *
     * This method will throw an {@link IllegalStateException} if it was already released.
     */
    public abstract void checkNotReleased();

    private static class ActiveGuard extends ReleasableGuard {
        /**
         * Volatile so a release set on one thread is seen by checks on another.
         */
        private volatile boolean isReleased;

        @Override
        public void setReleased(boolean isReleased) {
            this.isReleased = isReleased;
        }

        @Override
        public void checkNotReleased() {
            if (this.isReleased) {
                throw new IllegalStateException("Already released");
            }
        }
    }

    /**
     * Private constructor limits subclasses to classes nested here.
     */
    private ReleasableGuard() {
    }
}
