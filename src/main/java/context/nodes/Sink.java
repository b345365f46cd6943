package context.nodes;

/**
 * Receives the values a pipeline reports.
 */
public interface Sink<T> {
    void accept(T value);
}
