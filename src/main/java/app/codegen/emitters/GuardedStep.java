package app.codegen.emitters;

/**
 * The stage StageFactory.create makes: apply runs the body with the emitter and the nodes sink and
 * returns its result; with no body there is nothing to run and it returns null.
 */
final class GuardedStep<T> implements MessageDialog<T> {
    private final context.types.callbacks.Body<? super Emitter<? super T>, ? super context.nodes.Sink<? super context.Outcome>, ?> body;

    GuardedStep(context.types.callbacks.Body<? super Emitter<? super T>, ? super context.nodes.Sink<? super context.Outcome>, ?> body) {
        this.body = body;
    }

    @Override
    public Object apply(Emitter<? super T> sink, context.nodes.Sink<? super context.Outcome> nodes) {
        return body == null ? null : body.invoke(sink, nodes);
    }
}
