package TelraRia;

/**
 * Plans statements.
 */
public interface QueryPlanner {
}
