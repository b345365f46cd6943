package app.codegen.emitters;

/**
 * Receives the values a stage emits.
 */
public interface Emitter<T> {
    Object emit(T value, context.nodes.Sink<? super context.Outcome> nodes);
}
