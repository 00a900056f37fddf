package TelraRia;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.SQLException;

/*
 * A byte array backed {@link Blob} implementation.
 */
class ByteBlob implements Blob
{
	/**
	 * The array is held as given, so changes made by the caller show through this blob.
	 */
	private byte[] data;

	public ByteBlob(byte[] data)
	{
		this.data = data;
	}

	/*
	 * The number of bytes recorded in this BLOB.
	 */
	@Override
	public long length() throws SQLException
	{
		return data.length;
	}

	/*
	 * Returns a copy of the requested slice of this byte array. A call to this method will
	 * always create a new copy, even in a successive call.
	 * @param pos The index of the first byte to return (real index = pos - 1).
	 * @param length the number of bytes to return.
	 * @return a copy of the specified byte array, never null.
	 */
	@Override
	public byte[] getBytes(long pos, int length) throws SQLException
	{
		validateRange(pos, length);
		byte[] target = new byte[length];
		System.arraycopy(data, (int)pos - 1, target, 0, length);
		return target;
	}

	/*
	 * Returns this blob as a {@link ByteArrayInputStream}. Access to the blob data is provided
	 * without any copying or verification.
	 */
	@Override
	public InputStream getBinaryStream() throws SQLException
	{
		return new ByteArrayInputStream(data);
	}

	/*
	 * Not supported.
	 */
	@Override
	public long position(byte[] pattern, long start) throws SQLException
	{
		throw JdbcExceptions.error("position() is not supported.");
	}

	/*
	 * Not supported.
	 */
	@Override
	public long position(Blob pattern, long start) throws SQLException
	{
		throw JdbcExceptions.error("position() is not supported.");
	}

	/*
	 * Not supported.
	 */
	@Override
	public int setBytes(long pos, byte[] bytes) throws SQLException
	{
		throw JdbcExceptions.error("setBytes() is not supported.");
	}

	/*
	 * Not supported.
	 */
	@Override
	public int setBytes(long pos, byte[] bytes, int offset, int len) 
		throws SQLException
	{
		throw JdbcExceptions.error("setBytes() is not supported.");
	}

	/*
	 * Not supported.
	 */
	@Override
	public OutputStream setBinaryStream(long pos) 
		throws SQLException
	{
		throw JdbcExceptions.error("setBinaryStream() is not supported.");
	}

	/*
	 * Not supported.
	 */
	@Override
	public void truncate(long len) throws SQLException
	{
		throw JdbcExceptions.error("truncate() is not supported.");
	}

	@Override
	public void free() throws SQLException
	{ 
		// No operation
	}
	
	/*
	 * Returns a sub stream of the stream of this Blob for the length of len
	 * starting at position pos.
	 * @param pos byte offset for the sub stream.
	 * @param len byte length for the sub stream.
	 * @return the sub {@link InputStream}
	 */
	@Override
	public InputStream getBinaryStream(long pos, long len) throws SQLException
	{
		validateRange(pos, len);
		return new ByteArrayInputStream(data, (int)pos - 1, (int)len);
	}

	/**
	 * Positions are 1-based: pos must be 1 to length, and pos - 1 + len must not exceed length.
	 * For a 10-byte blob, pos 8 with len 3 passes, and len 4 fails.
	 */
	private void validateRange(long pos, long len) throws SQLException
	{
		int pos0 = (int)pos - 1;
		if (pos0 < 0 || pos0 >= data.length)
			throw JdbcExceptions.error(Messages.format("{0} out of range: The '{1}' must be between {2} and {3}.", "Index", "pos", 1, length()));
		else if (pos0 + len > data.length)
			throw JdbcExceptions.error(Messages.format("{0} out of range: The '{1}' must be less than {2}.", "Length", "length", data.length));
	}
}
