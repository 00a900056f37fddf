/*
 * Adds no members to RowListener and only gives it this type name.
 */
package TelraRia;

public interface RecordSource extends RowListener{
}
