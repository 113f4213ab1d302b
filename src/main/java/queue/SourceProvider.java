package queue;

import reactive.QueueSource;

/**
 * Exposes the underlying {@link QueueSource}.
 * @param <T> the value type
 */
public interface SourceProvider<T> {
    /**
     * @return the underlying QueueSource instance
     */
    QueueSource<T> getSource();
}
