/*
 * Holds a SessionInfo with an Expression; both final fields are set once in the constructor and
 * only read afterward.
 */
package TelraRia;

/**
 * Immutable pair of two values.
 */
public final class SessionPair {
	private final SessionInfo first;
	private final Expression second;

	public SessionPair(SessionInfo first, Expression second) 
	{
		this.first = first;
		this.second = second;
	}

	public SessionInfo getFirst() 
	{
		return first;
	}

	public Expression getSecond() 
	{
		return second;
	}
}
