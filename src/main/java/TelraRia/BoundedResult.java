package TelraRia;

/**
 * Value pair created with type 5.
 */
public class BoundedResult extends ValuePair {
    /**
     * Sets type 5 after construction, so the pair is always marked with that type.
     */
    public BoundedResult(Object first, Object second) {
        super(first, second);
        this.setType(5);
    }
}
