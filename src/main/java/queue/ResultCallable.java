package queue;

import java.util.concurrent.Callable;

/**
 * Same as {@link Callable} but its call() method throws no checked exceptions.
 * @param <T> the value type
 */
public interface ResultCallable<T> extends Callable<T> {
    /**
     * Narrows Callable.call so that callers need not catch checked exceptions.
     */
    @Override
    T call();
}
