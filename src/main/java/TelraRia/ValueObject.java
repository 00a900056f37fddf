package TelraRia;

/**
 * Base of small value classes that can be copied with clone.
 */
public class ValueObject implements Cloneable {
    @Override
    protected Object clone() throws CloneNotSupportedException {
        // This is a shallow copy: objects that fields refer to are shared with the clone.
        return super.clone();
    }
}
