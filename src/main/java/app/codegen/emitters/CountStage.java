package app.codegen.emitters;

/**
 * Stage whose apply returns null and has no fields to count with.
 */
public final class CountStage implements MessageDialog {
    @Override
    public Object apply(final Emitter sink,
                        final context.nodes.Sink nodes) {
        return null;
    }
}
