package app.codegen.emitters;

/**
 * Holds stages and a Body, but apply reads neither field.
 */
public final class CacheStage implements MessageDialog {
    public MessageDialog[] stages;
    public context.types.callbacks.Body stage;

    @Override
    public Object apply(final Emitter sink,
                        final context.nodes.Sink nodes) {
        return null;
    }
}
