package TelraRia;

import java.util.ArrayList;

/**
 * The plans of a range of statements, in order.
 */
class PlanList extends ArrayList<QueryPlan> {
}
