package TelraRia;

/**
 * The plan made for a statement.
 */
public interface QueryPlan {
}
