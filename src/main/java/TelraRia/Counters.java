/*
 * Holds index, limit and count values next to three buffers, with a reset that restores the
 * starting values.
 */
package TelraRia;

public class Counters implements Cloneable
{
	private long startIndex;
	private long endIndex;
	private long limit;
	private long position;
	private long maxCount;
	private long total;
	private ValueBuffer firstBuffer;
	private int state;
	private ValueList secondBuffer;
	private ValueBuffer thirdBuffer;

	public Counters()
	{
		this.firstBuffer=new ValueBuffer();
		this.secondBuffer=new ValueList();
		this.thirdBuffer=new ValueBuffer();
		this.reset();
	}
	
	public void reset()
	{
		this.startIndex=0;
		this.endIndex=0;
		// The three values set to -1 here (limit, maxCount and state) start unset, while the
		// others start at zero.
		this.limit=-1;
		this.position=0;
		this.maxCount=-1;
		this.total=0;
		
		this.state=-1;
		this.secondBuffer.clear();
		this.firstBuffer.clear();
		this.thirdBuffer.clear();
	}	
	
	/**
	 * Object.clone copies field by field, so the copy shares the same three buffer objects with
	 * the original.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException 
	{
		return super.clone();
	}
}
