package app.codegen.emitters;

/**
 * Typed as MessageDialog<Integer>, yet apply takes a raw Emitter and returns null.
 */
public final class IntStage implements MessageDialog<Integer> {
    @Override
    public Object apply(final Emitter sink,
                        final context.nodes.Sink nodes) {
        return null;
    }
}
