package app.codegen.emitters;

/**
 * Emitter whose emit returns null and leaves the value untouched.
 */
public final class ShuffleSink implements Emitter {
    @Override
    public Object emit(final Object value,
                       final context.nodes.Sink nodes) {
        return null;
    }
}
