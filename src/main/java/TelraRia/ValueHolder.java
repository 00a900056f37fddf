/*
 * Mutable holder for one ByteSlot, which starts out null.
 */
package TelraRia;

class ValueHolder
{
	public ByteSlot value;

	ValueHolder()
	{
		this.value = null;
	}
}
