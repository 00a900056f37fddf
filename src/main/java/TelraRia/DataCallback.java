package TelraRia;

/**
 * A receiver of result data: each result row reaches it through onRow; the sinks that extend it
 * also take single values.
 */
public interface DataCallback extends RowListener {
}
