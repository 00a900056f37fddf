package TelraRia;

/**
 * Holds a start and end index with the associated lists and lookup.
 */
class CacheEntry {
    /**
     * Both indexes are -1 until the constructor assigns them.
     */
    public int start = -1;
    public int end = -1;
    public PlanList plan = null;
    public LookupTable lookup = null;
    /**
     * Starts empty and separate from the plan list passed in.
     */
    public PlanList result = new PlanList();

    public CacheEntry(int start, int end, PlanList plan) {
        this.start = start;
        this.end = end;
        this.plan = plan;
    }
}
