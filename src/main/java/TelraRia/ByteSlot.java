/*
 * Holds a kind code, which defaults to -1, and a byte buffer.
 */
package TelraRia;

class ByteSlot {
	
	public int kind=-1;

	public byte[] data=Constants.DEFAULT_BYTES;
	
	public ByteSlot(int kind,byte[] buf) {
		this.kind=kind;
		data=buf;
	}
	
	public ByteSlot() {
	}	
	
}
