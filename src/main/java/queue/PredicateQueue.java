package queue;

import reactive.BaseQueue;

/**
 * A base queue that also offers a boolean test over its values.
 */
public interface PredicateQueue<T> extends BaseQueue<T> {
    /**
     * Tests the given value.
     * @param value the object to test
     * @return the result of the test
     */
    boolean test(T value);
}
