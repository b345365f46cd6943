package app.codegen.emitters;

/**
 * Emitter whose emit always returns null; the value and nodes are unused.
 */
public final class MergeSink implements Emitter {
    @Override
    public Object emit(final Object value,
                       final context.nodes.Sink nodes) {
        return null;
    }
}
