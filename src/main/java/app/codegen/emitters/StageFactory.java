package app.codegen.emitters;

public final class StageFactory {
    /**
     * The super-bounded wildcards also accept bodies written for wider emitter, sink or outcome
     * types.
     */
    public static final <T> MessageDialog<T> create(
            context.types.callbacks.Body<
                    ? super Emitter<? super T>,
                    ? super context.nodes.Sink<? super context.Outcome>,
                    ?> body) {
        // Each call returns a new GuardedStep around the same body.
        return new GuardedStep<>(body);
    }
}
