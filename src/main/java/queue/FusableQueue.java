package queue;

/**
 * A queue that negotiates fusion; callers use the returned mode, not the requested one.
 */
public interface FusableQueue<T> extends Queue<T> {
    /**
     * Requests a fusion mode from the queue.
     * @param mode the requested fusion mode
     * @return the established fusion mode
     */
    int requestFusion(int mode);
}
