package TelraRia;

/**
 * Value pair created with type 5.
 */
public class BoundedResult extends ValuePair {
    /**
     * Sets type 5 after construction, so the pair is always marked with that type.
     */
    public BoundedResult(Object arg0, Object arg1) {
        super(arg0, arg1);
        this.setType(5);
    }
}
