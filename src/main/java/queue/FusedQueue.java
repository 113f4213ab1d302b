package queue;

import disposable.Disposable;

/**
 * A fusable queue that can also be disposed.
 * @param <T> the value type
 */
public interface FusedQueue<T> extends FusableQueue<T>, Disposable {
}
