package queue;

/**
 * Redeclares Queue.poll with the same signature and adds no behaviour.
 */
public interface PollableQueue<T> extends Queue<T> {
    /**
     * Retrieves and removes a value from the queue.
     * @return the value
     */
    @Override
    T poll();
}
