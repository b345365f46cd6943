package app.codegen.emitters;

/**
 * Stage whose apply always returns null and never pushes to the sink.
 */
public final class PushDialog implements MessageDialog {
    @Override
    public Object apply(final Emitter sink,
                        final context.nodes.Sink nodes) {
        return null;
    }
}
