package app.codegen.emitters;

/**
 * Emitter whose emit always returns null and keeps no state between calls.
 */
public final class BufferSink implements Emitter {
    @Override
    public Object emit(final Object value,
                       final context.nodes.Sink nodes) {
        return null;
    }
}
