package context.types.callbacks;

/**
 * How a group of stages runs.
 */
public enum Kind {
    SEQUENTIAL, PARALLEL
}
