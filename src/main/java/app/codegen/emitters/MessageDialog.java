package app.codegen.emitters;

/**
 * A pipeline stage: applies itself to an emitter, reporting outcomes to the nodes sink.
 */
public interface MessageDialog<T> {
    Object apply(Emitter<? super T> sink, context.nodes.Sink<? super context.Outcome> nodes);
}
