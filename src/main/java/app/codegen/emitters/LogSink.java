package app.codegen.emitters;

/**
 * Emitter whose emit always returns null and keeps no record of values.
 */
public final class LogSink implements Emitter {
    @Override
    public Object emit(final Object value,
                       final context.nodes.Sink nodes) {
        return null;
    }
}
