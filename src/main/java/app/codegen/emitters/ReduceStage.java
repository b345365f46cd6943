package app.codegen.emitters;

/**
 * Stage whose apply always returns null and never reads the nodes.
 */
public final class ReduceStage implements MessageDialog {
    @Override
    public Object apply(final Emitter sink,
                        final context.nodes.Sink nodes) {
        return null;
    }
}
