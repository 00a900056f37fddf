/*
 * Adds no members; it only stands as a subtype of BaseConnector.
 */
package TelraRia;

public interface ExtendedConnector extends BaseConnector 
{	
	
}
