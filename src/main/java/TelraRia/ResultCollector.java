/*
 * Buffers every row it is given and flags each as cached, which needs each row to be a CachedRow;
 * drainResults returns the buffered rows and swaps in an empty list.
 */
package TelraRia;

import java.util.ArrayList;
import java.util.List;

public class ResultCollector implements RowListener 
{
	private List<SettingsMap> results = new ArrayList<SettingsMap>();
	private int count = 0;
	
	@Override
	public void onRow(SettingsMap row) throws ScalarFunctionException 
	{
		CachedRow cachedRow = (CachedRow)row;
		cachedRow.setCached(true);
		results.add(row);
		count ++;
	}
	
	public List<SettingsMap> drainResults()
	{
		List<SettingsMap> output = results;
		results = new ArrayList<SettingsMap>();
		return output;
	}

}
