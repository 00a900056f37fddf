/*
 * Callback extending DataCallback that receives row values column by column, addressed by index
 * or, for strings, by name, including nulls, string pairs, long ranges and binary chunks.
 */
package TelraRia;

abstract interface ResultSetHandler
	extends DataCallback
{
	public abstract void setNull( int colIndex);
	public abstract void setString( int colIndex, String value);
	public abstract void setStringByName( String name, String value);
	public abstract void setStringPair( int colIndex, String value1, String value2);
	public abstract void setLongRange( int colIndex, long minValue, long maxValue, int conditionValue);
	public abstract void setBoolean( int colIndex);
	public abstract void setBinary( int colIndex, long numBytes, int totalFields, byte[] fieldData);
}
