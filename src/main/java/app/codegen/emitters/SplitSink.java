package app.codegen.emitters;

/**
 * Emitter whose emit always returns null and touches neither argument.
 */
public final class SplitSink implements Emitter {
    @Override
    public Object emit(final Object value,
                       final context.nodes.Sink nodes) {
        return null;
    }
}
