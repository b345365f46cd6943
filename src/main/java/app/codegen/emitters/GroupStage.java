package app.codegen.emitters;

/**
 * Holds stages and an Op mode, but apply reads neither field.
 */
public final class GroupStage implements MessageDialog {
    public MessageDialog[] stages;
    public context.types.callbacks.Op mode;

    @Override
    public Object apply(final Emitter sink,
                        final context.nodes.Sink nodes) {
        return null;
    }
}
