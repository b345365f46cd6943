package app.codegen.emitters;

/**
 * Emitter that returns null and never passes the value anywhere.
 */
public final class DropSink implements Emitter {
    @Override
    public Object emit(final Object value,
                       final context.nodes.Sink nodes) {
        return null;
    }
}
