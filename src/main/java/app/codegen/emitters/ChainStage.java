package app.codegen.emitters;

/**
 * Stage whose apply always returns null and never uses the sink or nodes.
 */
public final class ChainStage implements MessageDialog {
    @Override
    public Object apply(final Emitter sink,
                        final context.nodes.Sink nodes) {
        return null;
    }
}
