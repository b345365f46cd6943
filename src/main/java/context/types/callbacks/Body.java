package context.types.callbacks;

/**
 * A callback taking two arguments and returning a result.
 */
public interface Body<A, B, R> {
    R invoke(A first, B second);
}
