package app.codegen.emitters;

/**
 * Holds stages and a Kind mode, but apply reads neither field.
 */
public final class BatchStage implements MessageDialog {
    public MessageDialog[] stages;
    public context.types.callbacks.Kind mode;

    @Override
    public Object apply(final Emitter sink,
                        final context.nodes.Sink nodes) {
        return null;
    }
}
