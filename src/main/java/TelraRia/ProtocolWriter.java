/*
 * Declares eight void setters on top of BaseRequester; six take an int first, followed by strings,
 * while setNamedValue and setDetailedValue mix strings with an int or long and booleans, and
 * setBinaryValue also carries byte and boolean arrays.
 */
package TelraRia;

public interface ProtocolWriter extends BaseRequester
{
   public void setHeaderValue(int offset, String value);    
   
   public void setNamedValue(String variableName, int value, String value1);

   public void setDetailedValue(String str, String str1, boolean bln, long num, String str2, boolean bln1);
   
   public void setOptionalValue(int value, String value1);
   
   public void setPairValue(int offset, String value1, String value2);
   
   public void setTripleValue(int offset, String value1, String value2, String value3);
   
    public void setIndexedPair(int offset, String value1, String value2);
   
    public void setBinaryValue(int offset, String binVal1, String binVal2, long binVal3, int binVal4, byte[] binVal5, boolean[] binVal6);

}
