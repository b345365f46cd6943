package app.codegen.emitters;

/**
 * Stage whose apply always returns null and never maps anything.
 */
public final class MapStage implements MessageDialog {
    @Override
    public Object apply(final Emitter sink,
                        final context.nodes.Sink nodes) {
        return null;
    }
}
