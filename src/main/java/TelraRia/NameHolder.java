/*
 * Exposes a private name field through a read-only getter.
 */
package TelraRia;

class NameHolder{	private String name;
	public String getName()
    {
        return name;
    }
}
