package context.types.callbacks;

/**
 * How a grouping stage combines its stages.
 */
public enum Op {
    ALL, ANY
}
