package app.codegen.emitters;

/**
 * Stage whose apply always returns null and has no timing state.
 */
public final class TimerStage implements MessageDialog {
    @Override
    public Object apply(final Emitter sink,
                        final context.nodes.Sink nodes) {
        return null;
    }
}
