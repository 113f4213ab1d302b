package queue;

import reactive.ActivityMaybe;

/**
 * Exposes the underlying {@link ActivityMaybe}.
 * @param <T> the value type
 */
public interface SingleSourceProvider<T> {
    /** @return the underlying ActivityMaybe instance. */
    ActivityMaybe<T> getSingleSource();
}
