package queue;

/**
 * A simple queue.
 * @param <T> the value type
 */
public interface Queue<T> {
    /**
     * Offer a value to the queue.
     * @param value the value to offer
     * @return whether the value was accepted
     */
    boolean offer(T value);

    /**
     * Retrieve and remove a value from the queue.
     * @return the value
     */
    T poll();

    /**
     * @return true if the queue is empty.
     */
    boolean isEmpty();

    /**
     * Clears the queue.
     */
    void clear();
}
