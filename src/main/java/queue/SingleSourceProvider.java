package queue;

import io.reactivex.Maybe;

/**
 * Exposes the underlying {@link ActivityMaybe}.
 * @param <T> the value type
 */
public interface SingleSourceProvider<T> {
    /** @return the underlying ActivityMaybe instance. */
    Maybe<T> getSingleSource();
}
