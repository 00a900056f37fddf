/*
 * Plain mutable record of a column's name, type, value, format and position.
 */
package TelraRia;

public class ColumnInfo {
	public String name;
	public String type;
	public String value;
	public String format;
	public int position;
}
