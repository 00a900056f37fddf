package TelraRia;

/**
 * List of values in String array with count.
 *
 */
class ValueList {
	/**
	 * Count kept beside the array; it starts at 0 with an empty array.
	 */
	public int count;
	public String[] value;

	/**
	 * Constructs an empty value list with a count of zero.
	 */
	public ValueList() {
		this.count = 0;
		this.value = new String[0];
	}

	/**
	 * Empties the list: no values, a count of zero.
	 */
	public void clear() {
		this.count = 0;
		this.value = new String[0];
	}
}
