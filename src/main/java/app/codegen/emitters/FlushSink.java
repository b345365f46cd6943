package app.codegen.emitters;

/**
 * Emitter whose emit returns null for any value, including null.
 */
public final class FlushSink implements Emitter {
    @Override
    public Object emit(final Object value,
                       final context.nodes.Sink nodes) {
        return null;
    }
}
