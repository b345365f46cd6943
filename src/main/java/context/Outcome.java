package context;

/**
 * What a stage reports to the nodes sink.
 */
public class Outcome {
}
