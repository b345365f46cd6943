package app.codegen.emitters;

/**
 * Stage whose apply always returns null and never orders anything.
 */
public final class SortStage implements MessageDialog {
    @Override
    public Object apply(final Emitter sink,
                        final context.nodes.Sink nodes) {
        return null;
    }
}
