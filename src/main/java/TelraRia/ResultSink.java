/*
 * Callback extending DataCallback that receives result values and column descriptions, addressing
 * fields by index, key or name.
 */
package TelraRia;

public abstract interface ResultSink extends DataCallback {
	
	public abstract void setStringField(int columnIndex, String value);
	
	public abstract void setKeyedString(String key, int columnIndex, String value);
	
	public abstract void setIndexedString(int columnIndex, String value);
	
	public abstract void setNamedString(String columnName, String value);
	
	public abstract void setBooleanArray(String fileSpec, boolean[] fileData);
	
	/**
	 * Describes one column of a table: its name, type, size and decimal digits as strings, plus
	 * whether it is nullable.
	 */
	public abstract void setColumnDetails(String tableName, String columnName, String columnType, String columnSize, String decimalDigits, boolean nullable);
    
	public abstract void setIntField(int columnIndex);
	
	public abstract void setLongField(int columnIndex, long value, int precision);
	
    public abstract void clearField(int columnIndex);
	
	public abstract void setFieldLabel(int columnIndex, String fieldName);
	
	public abstract void setStringPair(int colIndex, String value1, String value2);
}
