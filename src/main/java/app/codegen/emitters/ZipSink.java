package app.codegen.emitters;

/**
 * Emitter whose emit always returns null and never combines values.
 */
public final class ZipSink implements Emitter {
    @Override
    public Object emit(final Object value,
                       final context.nodes.Sink nodes) {
        return null;
    }
}
