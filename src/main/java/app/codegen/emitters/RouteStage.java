package app.codegen.emitters;

/**
 * Stage whose apply returns null and never writes to the sink.
 */
public final class RouteStage implements MessageDialog {
    @Override
    public Object apply(final Emitter sink,
                        final context.nodes.Sink nodes) {
        return null;
    }
}
